package com.welsalix.tool.share;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Share payload. Which fields a sharer reads depends on the ShareType: text reads the description,
 * bitmap reads the image, webpage reads url, title, thumbnail and description, and text-and-bitmap
 * reads description and image.
 */
public class ShareContent implements Serializable{
	private String mDescription;
	private String mTitle;
    private Bitmap mImg;
    private String mUrl;
    private String mImgPath;
    private ShareType mShareType;
    

    /**
     * 获取分享的方式
     * 
     * @return
     */
    public ShareType getShareType() {
		return mShareType;
	}

    /**
     * 设置分享的方式
     * @param mShareType
     */
	public void setShareType(ShareType mShareType) {
		this.mShareType = mShareType;
	}
	
    /**
     * 获取分享的文案
     * 
     * @return
     */
	public String getDescription() {
		return mDescription;
	}
	/**
     * 设置分享的文案
     * @param mDescription
     */
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
	/**
	 * 获取分享链接的标题
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}
	/**
     * 设置分享链接的标题
     * @param mTitle
     */
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	
	/**
	 * 获取分享的图片
	 * @return
	 */
	public Bitmap getImg() {
		return mImg;
	}
	/**
     * 设置分享的图片
     * @param mImg
     */
	public void setImg(Bitmap mImg) {
		this.mImg = mImg;
	}
	
	/**
	 * 获取分享链接的Url
	 * 
	 * @return
	 */
	public String getUrl() {
		return mUrl;
	}
	/**
     * 设置分享链接的Url
     * 
     * @param mUrl
     */
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	

	/**
	 * 获取分享图片的路径
	 * 
	 * @return 
	 */
	public String getThumbmail() {
		return mImgPath;
	}
	/**
	 * 设置分享图片的路径
	 * 
	 * @param mImgPath
	 */
	public void setThumbmail(String mImgPath) {
		this.mImgPath = mImgPath;
	}
}
