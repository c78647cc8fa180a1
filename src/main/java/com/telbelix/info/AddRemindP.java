/*
 * Validates a reminder from the view and sends it as request req_C064, with the member number, a
 * period type and a period value. Weekly and monthly periods need their own value picked; any
 * other period sends the value 1. handle() matches the reply by addWhat and moves on only on
 * success. A failure just stops the progress, with no message.
 */
package com.telbelix.info;

import android.os.Message;

import com.evmelor.user.R;
import com.telbelix.BaseP;
import com.telbelix.BaseV;
import com.user.Configs;
import com.user.activity.info.GetValue;
import com.ralvoro.XApp;
import com.ralvoro.net.ResultInfo;
import com.ralvoro.net.Task;

public class AddRemindP extends BaseP<AddRemindP.AddRemindV> {
    String reclys ;
    String reclyValue ;
    String remindTime ;
    String recly_day ;
    String remarks  ;
    int addWhat;
    /**
     * Marker for an unpicked label. getRecly must not return null, because equals is called on it.
     */
    String DEF = "未填";

    public interface  AddRemindV extends  BaseV{
        void  toNext();
        void  startP();
        void  stopP();

        String  getRecly();
        String  getReclyValue();
        String getRemindTime();
        String getRecly_day();
        String getRemarks();

    }

    @Override
    public void handle(Message msg) {
        if(addWhat == msg.what){
            mBaseV.stopP();

            if(msg.arg1 == ResultInfo.REQ_OK){
                mBaseV.toNext();
            }
        }

    }

    @Override
    public void start() {

        reclys = mBaseV.getRecly();
        reclyValue = mBaseV.getReclyValue();
        remindTime = mBaseV.getRemindTime();
        recly_day = mBaseV.getRecly_day();
        remarks  = mBaseV.getRemarks();

        // The period-specific checks come first. For example, 每周 with no weekday picked shows
        // 请选择时间 even when the remarks are also empty.
        if(reclys.equals("每周")){
            if(reclyValue.equals(DEF)){
                XApp.showToast("请选择时间");
                return;
            }
        }else if(reclys.equals("每月")){
            if(recly_day.equals(DEF)){
                XApp.showToast("请选择时间");
                return;
            }
        }

        if(reclys.equals(DEF)){
            XApp.showToast("请选择周期");
        }else if(remindTime == null || "".equals(remindTime)){
            XApp.showToast("请选择提醒时间");
        }else if(remarks == null || "".equals(remarks)){
            XApp.showToast("请输入备注");
        }else{
                String recly_type = GetValue.setReclyValue(reclys);
                // Default for any period other than 每周 and 每月.
                String recly_time = "1";
                if(reclys.equals("每周")){
                    recly_time = GetValue.setReclyWeekValues(reclyValue);
                }else if(reclys.equals("每月")){
                    recly_time = GetValue.setReclyDayValue(recly_day);
                }
                mBaseV.startP();
                // Arguments go in this order: member, period type, period value, remind time,
                // remarks.
                addWhat = Task.create().setRes(R.array.req_C064 , Configs.getMemberNo(), recly_type,recly_time,remindTime,remarks ).start();
        }

    }

}
