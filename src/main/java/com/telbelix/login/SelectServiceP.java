/*
 * Loads the list of available servers for this app and lets the user pick one in a dialog. start
 * requests the list keyed by the package name. handle passes a successful reply to doit, which
 * fills and shows the dialog, and a tapped row is saved through Configs as the current service.
 */
package com.telbelix.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.ServiceBean;
import com.evmelor.user.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.ralvoro.XAdapter;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

import java.util.ArrayList;

public class SelectServiceP extends BaseP<SelectServiceP.SelectServiceV> implements XAdapter.XFactory<ServiceBean>,AdapterView.OnItemClickListener{
	public interface SelectServiceV extends BaseV{
		void beginSelectService();
		void endSelectService();
		Activity getAct();
		void showService();
		String getPackageName();
	}
	Dialog dialog;
	XAdapter<ServiceBean> adapters;
	private int serviceWhat;
	@Override
	public void handle(Message msg) {
		// endSelectService runs before arg1 is checked, so the busy state also ends on failure.
		if(serviceWhat==msg.what){//获取服务列表
			mBaseV.endSelectService();
			if(msg.arg1 == ResultInfo.REQ_OK){//成功
				// The request set setArrayClass with ServiceBean, so a successful reply carries a
				// list of them.
				ArrayList<ServiceBean> list = (ArrayList<ServiceBean>) msg.obj;
				doit(list);
			}else{
				XApp.showToast(msg.obj.toString());
			}
		}
	}
	
	@Override
	public void start() {
		mBaseV.beginSelectService();
		serviceWhat=Task.create().setActionId("Z002").put("appId",mBaseV.getPackageName()).setUrl("http://api.example/BaseServer/app.hw").setClazz(ServiceBean.class).setArrayClass().start();
	}
	
	private void doit(ArrayList<ServiceBean> list){
		// The dialog, list and adapter are built on the first reply only; later replies just
		// refresh the rows and show the dialog again.
		if(dialog==null){
			View view = mBaseV.getAct().getLayoutInflater().inflate(R.layout.alert_choose_service, null);
			dialog = new Dialog(mBaseV.getAct(), R.style.xdialog);
			view.setMinimumWidth(700);
			view.setMinimumHeight(700);
			dialog.setContentView(view);
			ListView listView = (ListView)view.findViewById(R.id.list);
			listView.setAdapter(adapters = new XAdapter<ServiceBean>(mBaseV.getAct(), R.layout.item_textview_default, this));
			listView.setOnItemClickListener(this);
		}
		// Replaces all rows rather than appending, so repeated loads never duplicate entries.
		adapters.clear();
		adapters.addAll(list);
		adapters.notifyDataSetChanged();
		if(!dialog.isShowing()){
			dialog.show();
		}
	}

	@Override
	public XAdapter.XHolder<ServiceBean> getTag(View convertView) {
		return new XAdapter.XHolder<ServiceBean>() {
			@ViewInject(android.R.id.text1) TextView text1;
			@Override
			public void init(ServiceBean t, int position) {
				// Rows matching the name saved in Configs get the main colour and all others gray,
				// marking the current selection.
				if(t!=null){
					String serviceName = Configs.getServiceName();
					if(serviceName!=null && serviceName.equals(t.serverName)){
						text1.setTextColor(getColors(R.color.main_color));
					}else{
						text1.setTextColor(getColors(R.color.gray));
					}
					text1.setText(t.serverName);
				}
			}
			private ColorStateList getColors(int i){
				return mBaseV.getAct().getResources().getColorStateList(i);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saves the chosen item, closes the dialog and lets the view refresh through showService.
		Configs.setService(adapters.getItem((int) id));
		dialog.dismiss();
		mBaseV.showService();
	}

}
