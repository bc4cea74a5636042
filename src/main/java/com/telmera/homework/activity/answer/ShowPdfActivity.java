/*
 * Displays a locally stored PDF, lets the reader keep one bookmark page per book and jump back to
 * it, and shares the book's web address through the share SDK. onCreate reads the file path, the
 * title and the web address from the launching Intent. It builds a preference key from the last
 * path segment of the web address and loads the saved bookmark before the viewer starts. The
 * viewer reports every page change to onPageChanged, and both that callback and the bookmark
 * button call checkMark, so the bookmark icon always shows whether the current page is the saved
 * one.
 */
package com.telmera.homework.activity.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmera.homework.R;
import com.telmera.homework.base.BaseActivity;
import com.telmera.homework.utils.SpUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowPdfActivity extends BaseActivity implements  OnPageChangeListener{

	ImageView iv_left_button;
	ImageView iv_right_mask;
	ImageView iv_right_skip;
	ImageView iv_share;

	private String book_name = "";//书名
	/**
	 * pdf_url is the local path the viewer opens, while pdf is the web address that gets shared
	 * and whose last segment names the bookmark.
	 */
	private String pdf_url = ""; //pdf存储位置
	private String pdf = "";
	/**
	 * The URL-encoded file name, used as the suffix of the preference key. It stays empty if
	 * encoding fails, and then the bookmark is never written.
	 */
	private String pdf_encode = "";

	PDFView pdfView = null;

	private int currpage = 0;
	/**
	 * Zero-based page index of the bookmark, with -1 meaning none. It is compared with currpage to
	 * pick the bookmark icon.
	 */
	private int savepage = -1;
	private int totalpage = 0;

	Activity self = this;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pdf);
		Intent intent = getIntent();
		pdf_url = intent.getStringExtra("PDF_URL");
		book_name = intent.getStringExtra("BOOK_NAME");
		pdf = intent.getStringExtra("BOOK_URL");

		// Keeps the text after the last slash, so "books/unit1.pdf" gives "unit1.pdf". With no
		// slash, lastIndexOf returns -1 and the whole string is kept.
		String filename = pdf.substring(pdf.lastIndexOf("/") + 1);

		try {
			pdf_encode = URLEncoder.encode(filename, "utf-8");
			savepage = SpUtils.getInt(self, "bookmark" + pdf_encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		File file = new File(pdf_url);

		pdfView = findViewById(R.id.pdfView);

		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText(book_name);

		iv_share = findViewById(R.id.iv_right_share);
		iv_right_mask = findViewById(R.id.iv_right_mask);
		iv_left_button = findViewById(R.id.iv_left_button);
		iv_right_skip  = findViewById(R.id.iv_right_skip);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_right_share:
						UMImage thumb =  new UMImage(self, R.drawable.pdf);
						UMWeb web = new UMWeb(pdf);
						web.setTitle(book_name);
						web.setThumb(thumb);
						web.setDescription(filename);
						new ShareAction(self).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
								SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
								.setCallback(umShareListener).open();
						break;
					case R.id.iv_right_mask:
						// Toggles the mark: tapping on the saved page clears it to -1, and tapping
						// on any other page moves it there. For example, with savepage -1 and
						// currpage 4, savepage becomes 4, and tapping again returns it to -1.
						savepage = currpage == savepage ? -1 : currpage;
						if (!pdf_encode.equals("")) SpUtils.putInt(self, "bookmark" + pdf_encode, savepage);
						checkMark();
						break;
					case R.id.iv_right_skip:
						// Only a non-negative mark is a page to jump to. jumpTo takes the same
						// zero-based index that onPageChanged reports, so a saved value can be
						// used directly.
						if (savepage >= 0) pdfView.jumpTo(savepage);
						break;
					case R.id.iv_left_button:
						finish();
						break;
				}
			}
		};

		iv_share.setOnClickListener(listener);
		iv_right_mask.setOnClickListener(listener);
		iv_right_skip.setOnClickListener(listener);
		iv_left_button.setOnClickListener(listener);

		pdfView.fromFile(file)
			.enableSwipe(true) //允许滑动换页
			.swipeHorizontal(false) //false为上下滑动，true为左右滑动
			.enableDoubletap(true)
			.defaultPage(0)
			.onPageChange(this)
			.enableAnnotationRendering(false)
			.password(null)
			.scrollHandle(null)
			.enableAntialiasing(true)
			.load();
	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		// Stores the viewer's current page and page count, then refreshes the icon, because moving
		// away from or onto the saved page changes which icon applies.
		android.util.Log.i("onPageChanged", page + ", " + pageCount);
		currpage = page;
		totalpage = pageCount;
		checkMark();
	}

	private void checkMark() {
		if (savepage == currpage) {
			iv_right_mask.setImageResource(R.drawable.icon_minus_label);
		} else {
			iv_right_mask.setImageResource(R.drawable.icon_add_label);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so it can finish its callbacks after the chosen app
		// returns.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}


	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
			// Only shows a hint when the target app is missing. QZONE is checked against the QQ
			// install, and WEIXIN_CIRCLE against WEIXIN.
			switch (share_media) {
				case WEIXIN :
				case WEIXIN_CIRCLE:
					boolean isInstallwx = UMShareAPI.get(self).isInstall(self, SHARE_MEDIA.WEIXIN);
					if (!isInstallwx) {
						Toast.makeText(self, "请安装微信", Toast.LENGTH_SHORT).show();

					}
					break;
				case  QQ:
				case QZONE :
					boolean isInstallqq = UMShareAPI.get(self).isInstall(self, SHARE_MEDIA.QQ);
					if (!isInstallqq) {
						Toast.makeText(self, "请安装QQ", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat","platform"+platform);

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics SDK so that the time this screen is on display
		// is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
