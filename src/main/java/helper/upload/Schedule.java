package helper.upload;

public abstract interface Schedule
{
  public abstract void setSchedule(long paramLong);

  /**
   * ControlUpload reads the second argument as bytes sent since the previous call.
   */
  public abstract long scheduleing(long paramLong1, long paramLong2, long paramLong3);
}
