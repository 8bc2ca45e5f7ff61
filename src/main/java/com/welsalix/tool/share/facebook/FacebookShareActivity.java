/*
 * Performs one share to Facebook or Messenger using the ShareContent held by NeshShareTool. The
 * integer "facebook" extra picks the target. onCreate registers a dialog callback for that target,
 * checks that the matching app is installed, then dispatches on the content's share type to one of
 * the share methods. Results reach the share listener by three routes: dialog callbacks,
 * onActivityResult with request code 1001, and onResume after a pause; each reports and then
 * finishes the activity.
 */
package com.welsalix.tool.share.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welsalix.tool.BaseActivity;
import com.welsalix.tool.NeshShareTool;
import com.welsalix.tool.R;
import com.welsalix.tool.share.ShareContent;
import com.welsalix.tool.utils.ResourceUtils;
import com.welsalix.tool.utils.ToolUtils;
import com.welsalix.tool.web.FileProvider7;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;

/**
 * 实现Facebook分享
 */
public class FacebookShareActivity extends BaseActivity{
	/**
	 * Values expected in the "facebook" intent extra.
	 */
	public static final int FACEBOOK = 1; 
	public static final int MESAGER = 2;
	private ShareDialog mShareDialog;
	private MessageDialog mMessageDialog;
	private ShareContent mShareContent;
	private CallbackManager mCallbackManager;
	/**
	 * Stays 0 when the extra is missing; the install checks and every share method's branches then
	 * all skip, so no share starts.
	 */
	private int mFacebook = 0;
	/**
	 * Both package names are checked with ToolUtils.isInstall before any share starts.
	 */
	private String mPkgName ="com.facebook.katana";
	private String mPkgNameMess ="com.facebook.orca";
	/**
	 * Set by onPause; onResume treats coming back to this activity after leaving it as the end of
	 * the share.
	 */
	private boolean isPause =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//声明当前Content
		mShareContent = NeshShareTool.getInstance(this).getShareContent();
		// The SDK is set up, with the app id taken from a string resource, before the
		// CallbackManager and dialogs are created.
		FacebookSdk.sdkInitialize(this);
		FacebookSdk.setApplicationId(ResourceUtils.getString(this, "facebook_app_id"));
		mCallbackManager = CallbackManager.Factory.create();
		mFacebook = getIntent().getIntExtra("facebook", mFacebook);
	    // Only the dialog for the chosen target is created and registered; the other field stays
	    // null, and each share method touches only the one matching mFacebook.
	    if (mFacebook == MESAGER) {
		mMessageDialog = new MessageDialog(this);
		//注册回调
		mMessageDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						// Success reports onShareSuccess, while cancel and error both report
						// onShareFail; every path finishes the activity.
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareSuccess();
						}
						finish();
					}

					@Override
					public void onCancel() {
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareFail();
						}
						finish();
					}

					@Override
					public void onError(FacebookException error) {
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareFail();
						}
						finish();
					}
		});
	    }else if(mFacebook == FACEBOOK){
		mShareDialog = new ShareDialog(this);
		//注册回调
		mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareSuccess();
						}
						finish();
					}

					@Override
					public void onCancel() {
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareFail();
						}
						finish();
					}

					@Override
					public void onError(FacebookException error) {
						if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
							NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareFail();
						}
						finish();
					}
				});
	    }

		// finish() does not end onCreate, so the else branches are what keep a share from starting
		// when the app is missing.
		if (!ToolUtils.isInstall(this, mPkgName) && mFacebook == FACEBOOK) {
			Toast.makeText(this, R.string.not_install_facebook, Toast.LENGTH_SHORT).show();
			finish();
		}else if(!ToolUtils.isInstall(this, mPkgNameMess) && mFacebook == MESAGER){
			Toast.makeText(this, R.string.not_install_messenger, Toast.LENGTH_SHORT).show();
			finish();
		}else{
			switch (mShareContent.getShareType()) {
			case SHARE_TYPE_TEXT:
				shareText(mShareContent.getDescription());
				break;
			case SHARE_TYPE_BMP:
				sharePic(mShareContent.getImg());
				break;
			case SHARE_TYPE_WEBPAGE:
				shareUrl(mShareContent.getUrl(), mShareContent.getTitle(), mShareContent.getThumbmail(), mShareContent.getDescription());
				break;
			case SHARE_TYPE_TEXT_AND_BMP:
				shareTextAndPic(mShareContent.getDescription(), mShareContent.getImg());
				break;
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * 分享文案
	 * @param description 分享的文案
	 */
	public void shareText(String description) {
		// Text goes out as a plain ACTION_SEND intent aimed at the target app's package, so its
		// result comes back through onActivityResult with request code 1001.
		SharePhoto photo = new SharePhoto.Builder().setCaption(description).build();
		new SharePhotoContent.Builder().addPhoto(photo).build();
		if (mFacebook == FACEBOOK) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.setType("text/plain");
			intent.setPackage("com.facebook.katana");
			startActivityForResult(intent, 1001);
		}else if(mFacebook == MESAGER){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, description);
			intent.setType("text/plain");
			intent.setPackage("com.facebook.orca");
			startActivityForResult(intent, 1001);
		}
	}
	
	/**
	 * 借助Facebook分享图片
	 * @param bmp Bitmap对象
	 */
	public void sharePic(Bitmap bmp) {
		// On Facebook the bitmap is shown through ShareDialog. Messenger instead sends the file
		// named by getThumbmail, which must therefore point to an existing image.
		SharePhoto photo = new SharePhoto.Builder().setBitmap(bmp).build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
		if (mFacebook == FACEBOOK) {
			mShareDialog.show(content);
		} else if(mFacebook == MESAGER){
			File file = new File(mShareContent.getThumbmail());
			Uri uri;
			// Below API 24 a file Uri is used; from 24 on, a content Uri from FileProvider7 is
			// used, since exposing file Uris to other apps throws FileUriExposedException there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				uri = FileProvider7.getUriForFile(this, file);
			}
			String mime_type = "image/*";
			ShareToMessengerParams shareToMessengerParams =
					ShareToMessengerParams.newBuilder(uri, mime_type).setMetaData(ResourceUtils.getString(this, "facebook_app_id"))
					.build();
			// Request code 1001 sends the outcome to onActivityResult, which reports success.
			MessengerUtils.shareToMessenger(this, 1001, shareToMessengerParams);
		}
		
	}
	
	/**
	 * 借助Facebook分享文字和图片
	 * @param description 文字
	 * @param bmp Bitmap对象
	 */
	public void shareTextAndPic(String description, Bitmap bmp) {
		// Same routing as sharePic with a caption added; the Messenger branch sends only the image
		// file, not the description.
		SharePhoto photo = new SharePhoto.Builder().setCaption(description).setBitmap(bmp).build();
		SharePhotoContent content = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
		if (mFacebook == FACEBOOK) {
			mShareDialog.show(content);
		}else if(mFacebook == MESAGER){
			File file = new File(mShareContent.getThumbmail());
			Uri uri;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				uri = Uri.fromFile(file);
			} else {
				uri = FileProvider7.getUriForFile(this, file);
			}
			String mime_type = "image/*";
			ShareToMessengerParams shareToMessengerParams =
					ShareToMessengerParams.newBuilder(uri, mime_type).setMetaData(ResourceUtils.getString(this, "facebook_app_id"))
					.build();
			MessengerUtils.shareToMessenger(this, 1001, shareToMessengerParams);
		}
	}
	
	/**
	 * 分享Url链接
	 * @param url 分享链接的地址
	 * @param title 分享的标题
	 * @param imgUrl 分享链接图片的url地址
	 * @param description 分享的描述
	 */
	public void shareUrl(String url, String title, String imgUrl, String description) {
		ShareLinkContent.Builder shareLinkContent = new ShareLinkContent.Builder();
		shareLinkContent.setContentUrl(Uri.parse(url));
		shareLinkContent.setContentTitle(title);
		shareLinkContent.setContentDescription(description);
		// The thumbnail path string is used as the link's image Uri.
		shareLinkContent.setImageUrl(Uri.parse(imgUrl));
		ShareLinkContent shareLink = shareLinkContent.build();
		if (mFacebook == FACEBOOK) {
			mShareDialog.show(shareLink);
		}else if(mFacebook == MESAGER){
			// Messenger links go through the static MessageDialog.show rather than the registered
			// mMessageDialog instance.
			MessageDialog.show(this, shareLink);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("FacebookShareActivity", "onActivityResult+++++++++++"+requestCode);
		Log.e("FacebookShareActivity", "resultCode+++++++++++"+resultCode);
		// Code 1001 covers the plain text intents and the Messenger file shares; any result code
		// is reported as success.
		if (requestCode == 1001) {
			if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
				NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onShareSuccess();
			}
			finish();
		}
		// Forwarding lets the CallbackManager deliver results of ShareDialog and MessageDialog to
		// the callbacks registered in onCreate.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onResume() {
        super.onResume();
        // Any resume after a pause, such as returning from the share app, reports onFinish and
        // closes.
        if (isPause) {
			if (NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener() != null) {
				NeshShareTool.getInstance(FacebookShareActivity.this).getShareListener().onFinish();
			}
			finish();
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause, including the one caused by opening the share app or dialog.
		isPause = true;
	}
}
