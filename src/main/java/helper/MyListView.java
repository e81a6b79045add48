/*
 * Turns a ListView into a list with a pull-down refresh header and a load-more footer, and reports
 * both to an OnRefreshLoadingMoreListener. Touch events go through onTouchEvent to doActionDown,
 * doActionMove and doActionUp. These track the finger's drag from mStartY, slide the header by
 * changing its top padding, and step mListViewState through switchViewState; releasing past the
 * header height calls onRefresh. The footer state in loadingMoreState is changed by onScroll,
 * onClick and onLoadMoreComplete through updateLoadMoreViewState. The host registers with
 * setOnRefreshListener and calls onRefreshComplete or onLoadMoreComplete when its work ends, which
 * resets the header or footer.
 */
package helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DalraNia.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Acts as its own scroll listener (registered in initMyListView) and as the footer's click
 * listener (registered in initFootView).
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
	public View mHeadView;
	public View mFootView;

	private TextView mRefreshTextView;
	private TextView mLoadMoreTextView;
	private TextView mLastUpdateTextView;

	private ImageView mArrowImageView;

	private LinearLayout mLoadMoreView;
	private LinearLayout mLoadView;
	private ProgressBar mHeadProgressBar;

	private Animation animation;
	private Animation reverseAnimation;

	/**
	 * Never assigned here, so it stays 0 unless set from outside; onScroll compares it with 20 and
	 * 15 to choose the footer state.
	 */
	public int loadCount;
	private int lastItem;
	
	/**
	 * The header is hidden by a top padding of minus this height, so padding 0 shows it fully.
	 */
	public int mHeadViewHeight;
	/**
	 * The header moves half as far as the finger: a 200px drag gives tmp 100.
	 */
	private static final int RATIO = 2;
	private int mStartY;
	private int mMoveY;
	/**
	 * Holds one of the LV_XIALA_NORMAL, LV_PULL_REFRESH, LV_RELEASE_REFRESH or LV_XIALA_LOADING
	 * values, and only switchViewState writes it.
	 */
	private int mListViewState;
	private int loadingMoreState;

	/**
	 * Values 0 to 3 are header states and values 4 to 6 are footer states; the two sets are kept
	 * in separate fields.
	 */
	private static final int LV_XIALA_NORMAL = 0;
	private static final int LV_PULL_REFRESH = 1;
	private static final int LV_RELEASE_REFRESH = 2;
	private static final int LV_XIALA_LOADING = 3;
	private static final int LV_MORE_NORMAL = 4;
	private static final int LV_MORE_LOADING = 5;
	private static final int LV_MORE_OVER = 6;

	private boolean isLastRow = false;
	private OnRefreshLoadingMoreListener onRefreshLoadingMoreListener;
	
	/**
	 * Codes passed to OnRefreshLoadingMoreListener.getButtonState.
	 */
	public static final int BUTTON_INVISILE = 100;
    public static final int BUTTON_VISIBLE = 101;

	public MyListView(Context context) {
		super(context, null);
		initMyListView(context);
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	/**
	 * When false, onTouchEvent consumes events without passing them to ListView. It is cleared
	 * when a pull turns back above its start and is restored on ACTION_UP.
	 */
	private boolean isScorller = true;
	private GestureDetector mGestureDetector;
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMyListView(context);
		// Only intercept touch events while the movement is mainly vertical.
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}


	/**
	 * @param event
	 * @return Returns true if this event has been consumed.
	 */

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, all pull and load handling is skipped and the view behaves as a
		// plain ListView.
		if (onRefreshLoadingMoreListener == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				doActionDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				doActionMove(event);
				break;
			case MotionEvent.ACTION_UP:
				doActionUp(event);
				break;
		}
		return isScorller ? super.onTouchEvent(event) : true;
	}


	@Override public boolean onInterceptTouchEvent(MotionEvent event) {
		// The super call still runs on every event, but its result is dropped, and the detector
		// alone decides whether to take the gesture from the children.
		super.onInterceptTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);
	}

	private void doActionDown(MotionEvent event) {
		// A drag start is only recorded while the first visible item is index 0, that is, at the
		// top of the list.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
	}

	private void doActionMove(MotionEvent ev) {
		mMoveY = (int) ev.getY();
		// Recording can also start mid-gesture, once the list has scrolled to the top during a
		// move.
		if (!mIsRecord && mFirstItemIndex == 0) {
			mStartY = (int) ev.getY();
			mIsRecord = true;
		}
		if (mIsRecord && mListViewState != LV_XIALA_LOADING) {
			// Example: start 100, current 400 gives tmp 150; with a header height of 80 the
			// padding becomes 70 and the state moves to LV_RELEASE_REFRESH because 150 > 80.
			int tmp = (mMoveY - mStartY) / RATIO;
			switch (mListViewState) {
				case LV_XIALA_NORMAL:
					if (tmp > 0) {
						if (mHeadView != null) {
							mHeadView.setPadding(0, tmp - mHeadViewHeight, 0, 0);
						}
						switchViewState(LV_PULL_REFRESH);
					}
					break;
				case LV_PULL_REFRESH:
					// Keeps the list pinned at the top while the header is being stretched.
					setSelection(0);
					if (mHeadView != null) {
						mHeadView.setPadding(0, tmp - mHeadViewHeight, 0, 0);
					}
					if (tmp < 0) {
						isScorller = false;
						switchViewState(LV_XIALA_NORMAL);
					} else if (tmp > mHeadViewHeight) {
						switchViewState(LV_RELEASE_REFRESH);
					}
					break;
				case LV_RELEASE_REFRESH:
					setSelection(0);
					if (mHeadView != null) {
						mHeadView.setPadding(0, tmp - mHeadViewHeight, 0, 0);
					}
					if (tmp >= 0 && tmp <= mHeadViewHeight) {
						// Makes switchViewState play the reverse arrow rotation when the drag
						// falls back below the threshold.
						mBack = true;
						switchViewState(LV_PULL_REFRESH);
					} else if (tmp < 0) {
						switchViewState(LV_XIALA_NORMAL);
					}
					break;
				default:
			}
		}
	}

	private boolean mBack = false;
	/**
	 * Starts at -1, so no drag is recorded until onScroll first reports the top item.
	 */
	private int mFirstItemIndex = -1;

	/**
	 * On release, a short pull hides the header again. A pull past the threshold leaves the header
	 * fully shown and starts a refresh. While loading, nothing changes until onRefreshComplete.
	 */
	private void doActionUp(MotionEvent event) {
		mIsRecord = false;
		mBack = false;
		isScorller = true;
		if (mListViewState != LV_XIALA_LOADING) {
			switch (mListViewState) {
				case LV_XIALA_NORMAL:
					break;
				case LV_PULL_REFRESH:
					if (mHeadView != null) {
						mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
					}
					switchViewState(LV_XIALA_NORMAL);
					break;
				case LV_RELEASE_REFRESH:
					if (mHeadView != null) {
						mHeadView.setPadding(0, 0, 0, 0);
					}
					switchViewState(LV_XIALA_LOADING);
					onRefresh();
					break;
				default:
			}
		}
	}

	private boolean mIsRecord = false;


	private void initAnimation() {
		// Two 250 ms rotations about the arrow's centre; fillAfter keeps the arrow at its final
		// angle between state changes.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);
	}


	private void initFootView(Context context) {
		// In the layout editor nothing is inflated, so the footer fields stay null, which the null
		// checks in updateLoadMoreViewState allow for.
		if (isInEditMode()) {
			return;
		}
		mFootView = LayoutInflater.from(context).inflate(R.layout.list_progress, null);
		if (mFootView != null) {
			mLoadMoreView = (LinearLayout) mFootView.findViewById(R.id.list_progress_layout);
			mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.tv_msg);
			mLoadMoreTextView.setTextColor(Color.parseColor("#c8c8c8"));
			mLoadView = (LinearLayout) mFootView.findViewById(R.id.loading);
			mFootView.setOnClickListener(this);
			addFooterView(mFootView, null, false);
		}
	}

	private void initHeadView(Context context, String time) {
		if (isInEditMode()) {
			return;
		}
		mHeadView = LayoutInflater.from(context).inflate(R.layout.head, null);
		if (mHeadView != null) {
			mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowimageView);
			mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
			mRefreshTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
			mLastUpdateTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
			mLastUpdateTextView.setText("最近更新:" + time);
			// The header must be measured before it is added, so that its height is known for the
			// hiding padding.
			measureView(mHeadView);
			mHeadViewHeight = mHeadView.getMeasuredHeight();
			addHeaderView(mHeadView, null, false);
			mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
			initAnimation();
		}
	}

	/**
	 * Measures a view that has no parent yet: width from its layout width, and height exact if the
	 * layout height is positive, else unspecified so the content sets it.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void onRefresh() {
		if (onRefreshLoadingMoreListener != null) {
			onRefreshLoadingMoreListener.onRefresh();
		}
	}

	/**
	 * Updates the arrow, progress bar and hint text for the new state. An unknown state returns
	 * early and is not stored.
	 */
	private void switchViewState(int state) {
		switch (state) {
			case LV_XIALA_NORMAL:
				mArrowImageView.clearAnimation();
				mArrowImageView.setImageResource(R.drawable.default_ptr_flip);
				break;
			case LV_PULL_REFRESH:
				mHeadProgressBar.setVisibility(View.GONE);
				mArrowImageView.setVisibility(View.VISIBLE);
				mRefreshTextView.setText("下拉可以刷新");
				mArrowImageView.clearAnimation();
				if (mBack) {
					mBack = false;
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(reverseAnimation);
				}
				break;
			case LV_RELEASE_REFRESH:
				mHeadProgressBar.setVisibility(View.GONE);
				mArrowImageView.setVisibility(View.VISIBLE);
				mRefreshTextView.setText("松开获取更多");
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(animation);
				break;
			case LV_XIALA_LOADING:
				mHeadProgressBar.setVisibility(View.VISIBLE);
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.GONE);
				mRefreshTextView.setText("载入中...");
				break;
			default:
				return;
		}
		mListViewState = state;
	}

	/**
	 * Any value, even an unknown one, ends up stored in loadingMoreState; the views change only
	 * for the three known states.
	 */
	private void updateLoadMoreViewState(int state) {
		switch (state) {
			case LV_MORE_NORMAL:
				loadingMoreState = state;
				if (mLoadView != null) {
					mLoadView.setVisibility(View.GONE);
				}
				if (mLoadMoreTextView != null) {
					mLoadMoreTextView.setVisibility(View.VISIBLE);
					mLoadMoreTextView.setText("查看更多");
				}
				break;
			case LV_MORE_LOADING:
				if (mLoadMoreTextView != null) {
					mLoadMoreTextView.setVisibility(View.VISIBLE);
					mLoadMoreTextView.setText("正在加载...");
				}
				if (mLoadView != null) {
					mLoadView.setVisibility(View.VISIBLE);
				}
				break;
			case LV_MORE_OVER:
				if (mLoadMoreTextView != null) {
					mLoadMoreTextView.setVisibility(View.VISIBLE);
					mLoadMoreTextView.setText("没有更多了");
				}
				if (mLoadView != null) {
					mLoadView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		loadingMoreState = state;
	}

	public void initMyListView(Context context) {
		initHeadView(context, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(System.currentTimeMillis()));
		initFootView(context);
		setOnScrollListener(this);
	}

	/**
	 * Acts only when the footer is idle. The Handler is bound to the calling thread's Looper and
	 * runs the load 100 ms later.
	 */
	@Override public void onClick(View view) {
		if (onRefreshLoadingMoreListener != null && loadingMoreState == LV_MORE_NORMAL) {
			new Handler().postDelayed(new Runnable() {
				@Override public void run() {
					updateLoadMoreViewState(LV_MORE_LOADING);
					onRefreshLoadingMoreListener.onLoadMore();
				}
			}, 100);
		}
	}

	/**
	 * Called by the host after a load: more data re-arms the footer, otherwise it shows the
	 * finished text.
	 */
	public void onLoadMoreComplete(boolean hasMoreData) {
		if (hasMoreData) {
			updateLoadMoreViewState(LV_MORE_NORMAL);
		} else {
			updateLoadMoreViewState(LV_MORE_OVER);
		}

	}

	/**
	 * Called by the host after a refresh; hides the header and returns to the normal state, so new
	 * pulls are tracked again.
	 */
	public  void onRefreshComplete(){
		if (mHeadView != null) {
			mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		}
		switchViewState(LV_XIALA_NORMAL);
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The touch code reads this to tell whether the list is at its top.
		mFirstItemIndex = firstVisibleItem;
		if (onRefreshLoadingMoreListener != null) {
			if (firstVisibleItem == 0) {
				onRefreshLoadingMoreListener.getButtonState(BUTTON_INVISILE);
			}
			// Reaching the bottom means first + visible == total, for example 10 + 10 == 20. With
			// loadCount at 20 the footer shows loading and the total is kept in lastItem; any
			// other scroll only resets the stored state.
			if (firstVisibleItem + visibleItemCount == totalItemCount && loadCount == 20) {
				updateLoadMoreViewState(LV_MORE_LOADING);
				this.lastItem = totalItemCount;
			} else
				loadingMoreState = LV_MORE_NORMAL;
		} else {
			// Without a listener, loadCount at or below 15 marks the footer finished, and 16 to 19
			// marks it normal.
			if(loadCount >= 20){
				if (onRefreshLoadingMoreListener != null)
					onRefreshLoadingMoreListener.getButtonState(BUTTON_VISIBLE);
			}else if(loadCount <= 15){
				updateLoadMoreViewState(LV_MORE_OVER);
			}else
				updateLoadMoreViewState(LV_MORE_NORMAL);
		}
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling stops with the last row showing: lastItem 21 matches a last visible
		// position of 20.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.lastItem == view.getLastVisiblePosition() + 1) {
			onRefreshLoadingMoreListener.onLoadMore();
		}
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener onRefreshLoadingMoreListener) {
		this.onRefreshLoadingMoreListener = onRefreshLoadingMoreListener;
	}

	/**
	 * onRefresh and onLoadMore start work that the host ends with onRefreshComplete and
	 * onLoadMoreComplete.
	 */
	public interface OnRefreshLoadingMoreListener {
		public void onRefresh();
		public void onLoadMore();
		public void getButtonState(int state);
	}

	/**
	 * Claims a scroll when the vertical distance is at least the horizontal one, so a tie (dx 5,
	 * dy 5) counts as vertical.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return (Math.abs(distanceY) >= Math.abs(distanceX)) ? true : false;
		}
	}
	
}
