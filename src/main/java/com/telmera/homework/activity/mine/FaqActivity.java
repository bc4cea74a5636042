/*
 * Help-center screen that lists frequently asked questions as an expandable list, where each
 * question opens to show its own description. init fills the list from DataProvider's local
 * question data, and initData builds the same list from a signed getFaq request; both pass their
 * result to initRecyclerView. The text view under the list calls callNumber, which is inherited
 * from the base activity.
 */
package com.telmera.homework.activity.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telmera.homework.R;
import com.telmera.homework.adapter.MineFaqAdapter;
import com.telmera.homework.base.BaseCallModel;
import com.telmera.homework.base.ToolBarBaseActivity;
import com.telmera.homework.bean.FagBean;
import com.telmera.homework.bean.FagBeanContent;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.param.ParamType;
import com.telmera.homework.utils.DataProvider;
import com.telmera.homework.utils.MD5Utils;
import com.telmera.homework.utils.TimeUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 帮助中心界面
 */
public class FaqActivity extends ToolBarBaseActivity{

	private RecyclerView mRecyclerView;

	@Override
	protected int getContentView() {
		return R.layout.activity_faq;

	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setToolBarTitle(R.string.faq);
		setBackButton(true);
		hintRightButton();

		mRecyclerView = findViewById(R.id.recyclerView);
		TextView onlineService = findViewById(R.id.textView);

		onlineService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callNumber();

			}
		});

		List<FagBean> mineQuestion = DataProvider.getMineQuestion(this);
		initRecyclerView(mineQuestion);
	}

	private void initData() {
		String time = TimeUtils.getCurrentTime();
		// The sign is the MD5 of a fixed prefix followed by the timestamp, and that same timestamp
		// is sent as its own argument, so both must come from a single getCurrentTime call.
		String md5String = MD5Utils.getMD5String("YOUR_SIGN_SECRET" + time);
		//getFaq appKey timestamp sign method params
		Gson gson = new Gson();
		// The request params travel as the JSON text of a ParamType built with the value "list".
		ParamType paramType = new ParamType("list");
		String s = gson.toJson(paramType);
		Log.d("MineFragment",s);
		Call<BaseCallModel<List<FagBean>>> faq = MyApplication.mAPiManager.getFaq("YOUR_APP_KEY", time, md5String, "getFaq", s);
		faq.enqueue(new retrofit2.Callback<BaseCallModel<List<FagBean>>>() {
			@Override
			public void onResponse(Call<BaseCallModel<List<FagBean>>> call, Response<BaseCallModel<List<FagBean>>> response) {
				// The content list of the response body becomes the screen's list. onFailure does
				// nothing, so a failed request leaves the screen unchanged.
				List<FagBean> fagBeans = response.body().content;
				initRecyclerView(fagBeans);
			}

			@Override
			public void onFailure(Call<BaseCallModel<List<FagBean>>> call, Throwable t) {

			}
		});
	}

	/**
	 * Gives each question one child item holding its description, so that the adapter can expand
	 * it. If an exception interrupts the loop, the list keeps the questions added so far, and a
	 * null beans leaves it empty.
	 */
	private void initRecyclerView(List<FagBean> beans) {
		ArrayList<MultiItemEntity> fagBeanArrayList = null;
		try {
			fagBeanArrayList = new ArrayList<>();
			for (int i = 0; i < beans.size(); i++) {
				FagBean fagBean = beans.get(i);
				FagBeanContent fagBeanContent = new FagBeanContent(fagBean.getDescription());
				fagBean.addSubItem(fagBeanContent);
				fagBeanArrayList.add(fagBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		MineFaqAdapter adapter = new MineFaqAdapter(fagBeanArrayList);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		// Opens the first question as soon as the list is shown.
		adapter.expand(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
