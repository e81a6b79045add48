/*
 * Horizontal scroll view for one list row that snaps between two positions: scroll 0, treated as
 * menu open, and scroll equal to the menu width, treated as closed. On the first measure it sizes
 * the front part to the screen width and the back part to the menu width. On release it settles at
 * whichever position is nearer.
 */
package pub;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.DalraNia.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * 可横向滑动显示菜单的列表项
 *
 */
public class ListItemView extends HorizontalScrollView {
	private LinearLayout mWrapper;

	public ViewGroup back;
	public ViewGroup front;
	// A new row sits at scroll 0, the open position.
	boolean isMenuOpen = true;

	/**
	 * 菜单宽度，单位px
	 */
	public int mMenuMarginLeft = 150;

	public static final float MENU_SCALE = 0.4f;
	public static final float CONTENT_SCALE = 0.85f;
	public static final String TAG = "xu";
	// 保证，只在onMeasure中初始化一次中的简要步骤
	boolean isInit = false;

	public int screenWidth;

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SlideMenu, defStyle, 0);
		// Reads SlideMenu's menuWidth, defaulting to 50 px, and replaces the initial 150.
		mMenuMarginLeft = a.getDimensionPixelOffset(R.styleable.SlideMenu_menuWidth,
				50);
		a.recycle();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Full display width, read once here and given to the front part in onMeasure.
		screenWidth = outMetrics.widthPixels;
	}

	public ListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListItemView(Context context) {
		this(context, null, 0);
	}
	
	public boolean isMenuOpen() {
		return isMenuOpen;
	}
	
	/**
	 * 打开菜单
	 */
	public void openMenu() {
		// openMenu and closeMenu flip the flag only when the state changes, so repeated calls do
		// nothing.
		if (isMenuOpen) {
			return;
		}

		isMenuOpen = !isMenuOpen;
		this.smoothScrollTo(0, 0);
		return;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (isMenuOpen) {
			isMenuOpen = !isMenuOpen;
			this.smoothScrollTo(mMenuMarginLeft, 0);
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.HorizontalScrollView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (!isInit) {
			isInit = true;
			// Expects child 0 to be a LinearLayout containing a view with id frame0 and a second
			// child.
			mWrapper = (LinearLayout) getChildAt(0);
			front = (ViewGroup) mWrapper.findViewById(R.id.frame0);
			back = (ViewGroup) mWrapper.getChildAt(1);
			front.getLayoutParams().width = screenWidth;
			
			back.getLayoutParams().width = mMenuMarginLeft;
			// Measured again, so that the first layout already has these widths.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean re = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		// Release and cancel are handled without calling super, so the view's own fling is skipped
		// and the event is reported as consumed.
		case MotionEvent.ACTION_UP:

				// The front offset is reset, then the row snaps by half the menu width: with the
				// default 50 px the threshold is 25, so a release at scrollX 30 scrolls to 50 and
				// marks the menu closed.
				ViewHelper.setTranslationX(front, 0);

				// 滑动不超过菜单一半宽度
				if (getScrollX() <= mMenuMarginLeft >> 1) {
					// 整体打开
					smoothScrollTo(0, 0);
					isMenuOpen = true;
				} else {
					// 关闭
					smoothScrollTo(mMenuMarginLeft, 0);
					isMenuOpen = false;
				}

			break;
		default:
			re = super.onTouchEvent(ev);
		}

		return re;
	}

}
