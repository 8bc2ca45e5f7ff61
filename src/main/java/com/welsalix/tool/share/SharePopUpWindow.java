/*
 * Shows a bottom-anchored popup with one share icon per platform name in the given list, and turns
 * a tap into a NeshShareTool.shareToPlatform call carrying the stored ShareContent and that
 * content's own share type. showShareView builds and shows the window, dims the host Activity,
 * copies the names into an array and then calls initView, which lays the icons out in rows of up
 * to five. The isClick flag links the icon handlers and the dismiss listener, so the listener's
 * onFinish fires only when the window closes without a chosen platform.
 */
package com.welsalix.tool.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.R;
import com.welsalix.tool.utils.ToolUtils;

import java.util.List;

/**
 * 分享界面的管理类
 */
public class SharePopUpWindow {
	/**
	 * Created anew on every showShareView call and null before the first one, which is why the
	 * close button and dissMissView check it.
	 */
	private PopupWindow mPopupWindow;
	private ShareContent mEntry;
	private Context mContext;
	private View mContentView;
	private String[] mPlatformNames;
	/**
	 * Row capacity, used both to count rows and to map a row and column to a position in
	 * mPlatformNames.
	 */
	private final int MAX_NUM = 5;// 每行最多装载的view
	/**
	 * Set by any icon tap before the window is dismissed, so the dismiss listener can tell a
	 * chosen share from a plain close.
	 */
	private boolean isClick = false;// 是否已经点击到某个分享图标

	/**
	 * The context must be an Activity, because setBackgroundAlpha casts it, and list must not be
	 * null; names are matched ignoring case in initView.
	 */
	public void showShareView(final List<String> list, final ShareContent entry, final Context context) {
		mContext = context;
		mEntry = entry;
		mContentView = LayoutInflater.from(context).inflate(R.layout.share_windows_view, null);
		// The window is 344 by 160 dp, converted to pixels for this device.
		mPopupWindow = new PopupWindow(mContentView, ToolUtils.dip2pixel(context, 344f), ToolUtils.dip2pixel(context, 160f));
		mPopupWindow.setFocusable(true);
		// A background drawable is set so that, with focusable and outside-touchable, a tap
		// outside the window dismisses it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
		// The window is already showing while initView fills it with icons below.
		mPopupWindow.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		// Dims the host window to half opacity; the dismiss listener restores full opacity on
		// every close path.
		setBackgroundAlpha(context, 0.5f);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// After an icon tap, the outcome is reported through the listener handed to
				// shareToPlatform, so onFinish here is skipped.
				if ((NeshShareTool.getInstance(mContext).getShareListener() != null) && !isClick) {
					NeshShareTool.getInstance(mContext).getShareListener().onFinish();
				}
				setBackgroundAlpha(context, 1.0f);
			}
		});
		mPlatformNames = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			mPlatformNames[i] = list.get(i);
		}
		initView(mContentView);
	}

	private void initView(View view) {
		final ImageView imClose = view.findViewById(R.id.close_windows);
		imClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		final LinearLayout llContent = view.findViewById(R.id.share_content);
		llContent.setGravity(Gravity.CENTER);
		final int size = mPlatformNames.length;
		// Row count is the ceiling of size / 5. For example, 7 types gives (7 + 4) / 5 = 2 rows,
		// and an empty list gives none.
		final int rows = (size + MAX_NUM - 1) / MAX_NUM;
		Log.e("sys", "+++++++" + rows);
		for (int i = 0; i < rows; i++) {
			final LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			llContent.addView(ll, llp);
			// The last row of a grid with more than one row is start-aligned and pushed down 11
			// dp; a single row and all earlier rows are centered.
			if ((i >= (rows - 1)) && (rows != 1)) {
				ll.setGravity(Gravity.START);
				llp.setMargins(0, ToolUtils.dip2pixel(mContext, 11f), 0, 0);
			} else {
				ll.setGravity(Gravity.CENTER);
				llp.setMargins(0, 0, 0, 0);
			}
			int len;
			// The last row holds what is left after the full rows. For example, with 7 names, row
			// 1 gets (7 - 5) % 5 = 2 icons, while 10 names give a remainder of 0, so the row is
			// full at 5.
			if (i >= (rows - 1)) {
				if (((size - (i * MAX_NUM)) % MAX_NUM) == 0) {
					len = MAX_NUM;
				} else {
					len = (size - (i * MAX_NUM)) % MAX_NUM;
				}
			} else {
				len = MAX_NUM;
			}
			Log.e("sys", "++++++++" + len);
			for (int j = 0; j < len; j++) {
				final ImageView imageView = new ImageView(mContext);
				final LinearLayout.LayoutParams llpIm = new LinearLayout.LayoutParams(ToolUtils.dip2pixel(mContext, 44f),
						ToolUtils.dip2pixel(mContext, 44f));
				imageView.setPadding(0, 0, 0, 0);
				// Icons get a 19 dp gap on the right except the last, so a full row is 5 * 44 + 4
				// * 19 = 296 dp wide, within the 344 dp window.
				if (j < (len - 1)) {
					llpIm.setMargins(0, 0, ToolUtils.dip2pixel(mContext, 19f), 0);
				}
				ll.addView(imageView, llpIm);
				// Position in mPlatformNames is row * 5 + column. For example, row 1, column 1 is
				// index 6.
				final int index = (i * MAX_NUM) + j;
				Log.e("sys", "index+++++++" + index);
				// Lowercasing lets names such as "WeChat" match. An unrecognised name still gets a
				// blank view, and tapping it shares nothing but still closes the window.
				final String platformName = mPlatformNames[index].toLowerCase();
				switch (platformName) {
				case "wechat":
					imageView.setBackgroundResource(R.drawable.icon_wechat);
					break;
				case "timeline":
					imageView.setBackgroundResource(R.drawable.icon_friend);
					break;
				case "qq":
					imageView.setBackgroundResource(R.drawable.icon_qq);
					break;
				case "qqzone":
					imageView.setBackgroundResource(R.drawable.icon_qqzone);
					break;
				case "facebook":
					imageView.setBackgroundResource(R.drawable.icon_facebook);
					break;
				case "weibo":
					imageView.setBackgroundResource(R.drawable.icon_weibo);
					break;
				case "messager":
					imageView.setBackgroundResource(R.drawable.icon_messagers);
					break;
				case "twitter":
					imageView.setBackgroundResource(R.drawable.icon_twitter);
					break;
				case "line":
					imageView.setBackgroundResource(R.drawable.icon_line);
					break;
				default:
					break;
				}
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean result = true;
						// Set before the share call and before the dismiss below, so the dismiss
						// listener does not also send onFinish.
						isClick = true;
						switch (platformName) {
						case "wechat":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_WECHAT,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "timeline":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_TIMELINE,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "qq":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_QQ, NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "qqzone":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_QQZONE,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "facebook":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_FACEBOOK,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "weibo":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_WEIBO, NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "messager":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_MESSAGER,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "twitter":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_TWITTER,
									NeshShareTool.getInstance(mContext).getShareListener());
							break;
						case "line":
							NeshShareTool.getInstance(mContext).shareToPlatform(mEntry, mEntry.getShareType(),
									PlatformType.PLATFORM_TYPE_LINE, NeshShareTool.getInstance(mContext).getShareListener());
							break;
						default:
							break;
						}
						if (!result) {
							Toast.makeText(mContext, R.string.not_install_wechat, Toast.LENGTH_SHORT).show();
						}
						// Closing here runs the dismiss listener, which restores the host window's
						// opacity.
						dissMissView();
					}
				});
			}
		}
	}

	/**
	 * 设置popupWindow的背景透明度
	 * 
	 * @param context
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(Context context, float bgAlpha) {
		// Casting a context that is not an Activity throws ClassCastException.
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = bgAlpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * 释放popupWindow
	 */
	public void dissMissView() {
		// Calls before the window is shown, or after it is closed, do nothing.
		if ((mPopupWindow != null) && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
