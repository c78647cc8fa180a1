/*
 * Test screen: each click on R.id.clm asks RandomBio for a reading and opens the detail screen
 * that matches its check type. A null reading does nothing, so a click can go unanswered.
 */
package com.user.activity.clm;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmelor.portal.ui.bean.BioBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.user.activity.service.CholesterolDetialAct;
import com.user.activity.service.NiaotangDetialAct;
import com.user.activity.service.UricAcidDetialAct;
import com.ralvoro.BaseAct;
import com.ralvoro.FormatUtils;
import com.ralvoro.XApp;

/**
 * Description: 测试用,生成随机的生化测量数据并跳转到对应的详情页
 */
@ContentView(R.layout.act_bio)
public class TestBioAct extends BaseAct{
	
	@ViewInject(R.id.name) private TextView name;
	@ViewInject(R.id.value) private TextView value;
	
	@Override
	protected void init(){
	    // The title comes from the launching intent's "title" extra.
	    setTitle(getIntent().getStringExtra("title"));
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}

	@OnClick(R.id.clm)
	public void clm(View v){
		BioBean bean = new RandomBio().getBio();
		if(bean!=null){
			// Readings of "Lo" or "Hi" show a failure toast and open nothing.
			if(bean.getVal().equals("Lo") || bean.getVal().equals("Hi")){
				XApp.showToast("测量失败");
			}else{
				// Type "29" opens BloodSugerAct; the other types are routed by the switch below.
				if("29".equals(bean.getCheckType())){
					Intent intent = new Intent(this, BloodSugerAct.class);
					intent.putExtra("value", bean);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					// An unparsable type becomes 0, which matches no case, so the intent is
					// started with no target class set.
					switch (FormatUtils.toInteger(bean.getCheckType(), 0)) {
					case 30:
						intent.setClass(this,NiaotangDetialAct.class);
						break;
					case 31:
						intent.setClass(this,UricAcidDetialAct.class);
						break;
					case 32:
						intent.setClass(this,CholesterolDetialAct.class);
						break;
					default:
						break;
					}
					intent.putExtra("value", bean);
					startActivity(intent);
				}
			}
		}
	}
}
