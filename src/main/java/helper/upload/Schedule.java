/*
 * Callback the upload code uses to report progress figures while sending.
 */
package helper.upload;

public interface Schedule
{
  public void setSchedule(long schedule);

  public long scheduleing(long contentLen, long len, long count);
}
