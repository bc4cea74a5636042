/*
 * Collects a feedback message, an optional contact address and optional images, and submits them
 * through the feedback method of the API. Tapping the add-image icon opens the picker; the
 * selected paths go into imagePathList, the icon is hidden and a three-column grid shows the
 * images. The send button checks the message, appends the address and version information, and
 * sends a plain request or a multipart one depending on whether images are selected. The image
 * list is cleared right after the request is built, while the text boxes are cleared only when the
 * server answers with status success.
 */
package com.telmera.homework.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmera.homework.R;
import com.telmera.homework.adapter.FeedbackAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.ToolBarBaseActivity;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ParamDescription;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.PackageUtil;
import com.telmera.homework.utils.TimeUtils;
import com.google.gson.Gson;
import com.luck.picture.lib.model.FunctionOptions;
import com.luck.picture.lib.model.PictureConfig;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 反馈界面
 */
public class FeedbackActivity extends ToolBarBaseActivity{

	private EditText mEditText;
	private EditText mAddText;
	private RecyclerView mRecyclerView;
	private ImageView mImageView;
	private FeedbackAdapter mFeedbackAdapter;
	/**
	 * Shared by the picker callback, the grid adapter and the send path, and emptied after every
	 * send that included images.
	 */
	private  List<String> imagePathList = new ArrayList<>();
	/**
	 * 这个回调是一个关于选择图片的回调
	 */
	private PictureConfig.OnSelectResultCallback resultCallback = new PictureConfig.OnSelectResultCallback() {
		@Override
		public void onSelectSuccess(List<LocalMedia> resultList) {

			// Each selection round appends to the list, so paths from earlier rounds stay until a
			// send clears them.
			for (int i = 0; i <resultList.size() ; i++) {
				LocalMedia localMedia = resultList.get(i);

				Log.d("FeedbackActivity","localMedia:"+localMedia.getPath());
				imagePathList.add(localMedia.getPath());
			}
			mImageView.setVisibility(View.GONE);
			// Builds a new adapter over the same list on every selection. This also sets
			// mFeedbackAdapter before the send path refreshes it.
			initRecyclerView();

		}
	};
	/**
	 * Suffix added to every message, built once in init from the package's version code and
	 * version name.
	 */
	private String endString = "";

	@Override
	protected int getContentView() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setToolBarTitle(R.string.feedback);
		setBackButton(true);
		hintRightButton();

		mEditText = findViewById(R.id.et_content);
		mAddText = findViewById(R.id.address);
		mRecyclerView = findViewById(R.id.recyclerView);
		mImageView = findViewById(R.id.iv_addImage);
		TextView textView = findViewById(R.id.tv_enter);
		// The activity itself is the listener. onClick hands each event to the base class first
		// and then handles these two views.
		mImageView.setOnClickListener(this);
		textView.setOnClickListener(this);

		//附加的版本信息
		endString = " + VersionCode = " + PackageUtil.getVersionCode(this) + " & VersionName = " + PackageUtil.getVersionName(this);
	}
	private void initRecyclerView() {
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		mFeedbackAdapter = new FeedbackAdapter(R.layout.item_feedback, imagePathList);
		mRecyclerView.setAdapter(mFeedbackAdapter);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_addImage:
				chooseUserImage();
				break;
			case R.id.tv_enter:
				//判断输入的内容是否为空
				String trim = mEditText.getText().toString().trim();
				if (TextUtils.isEmpty(trim)) {
					Toast.makeText(this, "请输入待反馈的内容", Toast.LENGTH_SHORT).show();
					break;
				}
				//输入的联系地址不为空时
				if (!TextUtils.isEmpty(mAddText.getText().toString().trim())) {
					// The emptiness check uses the trimmed address, but the untrimmed text is
					// appended right after the message with no separator. For example, "slow" and
					// "Room 2" give "slow联系地址：Room 2".
					trim += "联系地址：" + mAddText.getText().toString();
				}
				//追加版本信息
				trim += endString;
				Log.d("FeedbackActivity",trim);
				if (imagePathList.size() > 0) {
					sendFeedBackContent(trim, imagePathList);
				} else {
					sendFeedBackContent(trim);
				}

				//发送之后清空选中的图片,并且把添加图片的图标显示出来
				if (imagePathList.size() > 0) {
					imagePathList.clear();
					mFeedbackAdapter.notifyDataSetChanged();
				}
				mImageView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sends text-only feedback as ordinary arguments: the app key, the timestamp, the MD5 sign of
	 * the fixed prefix plus that timestamp, the method name and the ParamDescription JSON. A null
	 * body or any status other than success leaves the text boxes untouched, and network failures
	 * are ignored.
	 */
	private void sendFeedBackContent(String s) {
		String time = TimeUtils.getCurrentTime();
		String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);
		//feedback appKey timestamp sign method params
		Gson gson = new Gson();
		ParamDescription paramDescription = new ParamDescription(s);
		String s1 = gson.toJson(paramDescription);
		try {
			Call<BaseCallModel> feedbackCall = MyApplication.mAPiManager.feedback("YOUR_APP_KEY", time, md5String, "feedback", s1);
			feedbackCall.enqueue(new retrofit2.Callback<BaseCallModel>() {
				@Override
				public void onResponse(Call<BaseCallModel> call, Response<BaseCallModel> response) {
					BaseCallModel body = response.body();
					if (body == null) {
						return;
					}
					if ("success".equals(body.status)) {
						//如果返回成功，提示用户并清空输入框
						Toast.makeText(FeedbackActivity.this, body.message, Toast.LENGTH_SHORT).show();
						//清空反馈的内容
						mEditText.setText("");
						mAddText.setText("");
					}
				}

				@Override
				public void onFailure(Call<BaseCallModel> call, Throwable t) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送带图片的反馈信息
	 */
	private void sendFeedBackContent(String trim, List<String> imagePathList) {
		String time = TimeUtils.getCurrentTime();
		String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);
		//feedback appKey timestamp sign method params
		Gson gson = new Gson();
		ParamDescription paramDescription = new ParamDescription(trim);
		String s1 = gson.toJson(paramDescription);

		// Each ordinary field becomes its own plain-text part, matching the arguments of the
		// text-only request one for one.
		Map<String, RequestBody> params = new HashMap<>();
		RequestBody appKey = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), "YOUR_APP_KEY");
		params.put("appKey", appKey);
		RequestBody timestamp = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), time);
		params.put("timestamp", timestamp);
		RequestBody sign = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), md5String);
		params.put("sign", sign);
		RequestBody method = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), "feedback");
		params.put("method", method);
		RequestBody paramsContent = RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), s1);
		params.put("params", paramsContent);

		//把图像信息也传递过去
		for (int i = 0; i < imagePathList.size(); i++) {
			String s = imagePathList.get(i);
			File file = new File(s);
			RequestBody part = RequestBody.create(MediaType.parse("multipart/form-data;charset=UTF-8"), file);
			params.put("image\"; filename=\"" + file.getName(), part);
		}

		try {
			Call<BaseCallModel> feedbackCall = MyApplication.mAPiManager.feedback(params);
			feedbackCall.enqueue(new retrofit2.Callback<BaseCallModel>() {
				@Override
				public void onResponse(Call<BaseCallModel> call, Response<BaseCallModel> response) {
					// Same handling as the text-only request: the text boxes are cleared only on
					// status success, and a null body or a failure changes nothing.
					BaseCallModel body = response.body();
					if (body == null) {
						return;
					}
					if ("success".equals(body.status)) {
						//如果返回成功，提示用户并清空输入框
						Toast.makeText(FeedbackActivity.this, body.message, Toast.LENGTH_SHORT).show();

						//清空反馈的内容
						mEditText.setText("");
						mAddText.setText("");
					}
				}

				@Override
				public void onFailure(Call<BaseCallModel> call, Throwable t) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择图片
	 */
	private void chooseUserImage() {
		// The options are built fresh each time and handed to the shared PictureConfig instance
		// before openPhoto, so every opening uses these settings. The picked files arrive in
		// resultCallback.
		FunctionOptions options = new FunctionOptions.Builder()
				.setType(1)
				.setCropMode(11)
				.setCompress(true)
				.setSelectMode(2)
				.setShowCamera(true)//显示拍摄按钮
				.setEnablePreview(true)//开启预览
				.setEnableCrop(false)//取消裁剪
				.setGif(false)//不选gif
				.create();
		PictureConfig.getPictureConfig().init(options).openPhoto(this, resultCallback);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics SDK, as the other screens do.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
