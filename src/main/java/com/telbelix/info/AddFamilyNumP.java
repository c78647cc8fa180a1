/*
 * Validates a new family contact from the view and sends it as request req_C055, together with the
 * user and member numbers. start() checks the fields, maps the priority and relation labels
 * through GetValue, and keeps the task's id in addwhat. handle() matches the reply by that id,
 * stops the progress, and either moves on or toasts the server's message.
 */
package com.telbelix.info;

import android.os.Message;

import com.bean.FamilyBean;
import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.user.activity.info.GetValue;
import com.ralvoro.Utils;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class AddFamilyNumP extends BaseP<AddFamilyNumP.AddFamilyNumV> {

    String name , phone, mobile , youxian, relationship;
    /**
     * Label shown when nothing is picked. getPriority and getRelation must return non-null,
     * because equals is called on their results.
     */
    String DEF = "未填";
    int addwhat;

    FamilyBean family;

    public interface  AddFamilyNumV extends  BaseV{
        void toNext();
        void  startP();
        void  stopP();


        String  getName();
        String getPhone();
        String  getMobile();
        String  getPriority();

        String getRelation();

    }

    @Override
    public void handle(Message msg) {
        if(addwhat == msg.what){
            mBaseV.stopP();

            if(msg.arg1 == ResultInfo.REQ_OK){
                mBaseV.toNext();
            }else{
                // On failure msg.obj must be non-null, and its text is shown as it is.
                String error = msg.obj.toString();
               XApp.showToast(error);
            }
        }

    }

    @Override
    public void start() {

        name = mBaseV.getName();
        phone = mBaseV.getPhone();
        mobile =mBaseV.getMobile();
        youxian = mBaseV.getPriority();
        relationship = mBaseV.getRelation();

        // The checks run in this order and stop at the first failure. mobile is never checked and
        // may be empty.
        if (name == null||"".equals(name)) {
            XApp.showToast("请输入姓名");
        }else if(phone == null || "".equals(phone)){
            XApp.showToast("请输入手机号");
        }else if(youxian.equals(DEF)){
            XApp.showToast("请选择优先呼叫");
        }else if(relationship.equals(DEF)){
            XApp.showToast("请选择亲属关系");
        }else{

            String priority = GetValue.setYouxian(youxian);
            String relation = GetValue.setValue(relationship);

            // The phone format is checked only after every required field has passed and the
            // labels are mapped.
            if(!Utils.isPhoneNo(phone)){
                XApp.showToast("手机号码格式不正确");
            }else{
                family = new FamilyBean();
                family.name = name;
                family.phone = phone;
                family.mobile = mobile;
                family.priority = priority;
                family.relationship = relation;

                // start returns the message id that the reply will carry. handle ignores any other
                // message.
                addwhat = Task.create().setRes(R.array.req_C055, Configs.getUserNo(), Configs.getMemberNo(), name, phone, mobile, priority, relation ).start();
                mBaseV.startP();

            }

        }


    }

}
