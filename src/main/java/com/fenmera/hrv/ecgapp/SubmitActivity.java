/*
 * Sends the feedback text from the "SubmitContent" extra to the server in the background and shows
 * the returned message and status. At the same time a timer thread counts down five seconds on
 * screen and then closes the activity.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmera.hrv.ecgapp.Bean.SubmitQuestionBean;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitActivity extends Activity {
	ImageView iv_back,submit_State;
	Button bt_exit;
	TextView tv_time,submit_tv;
	String submitContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		iv_back=findViewById(R.id.back);
		bt_exit=findViewById(R.id.bt_exit);
		tv_time=findViewById(R.id.time);
		submit_State=findViewById(R.id.submit_state);
		submit_tv=findViewById(R.id.submit_tv);
		Intent intent = getIntent();
		// Must be read before the task starts, because doInBackground reads this field and ignores
		// its own arguments.
		submitContent = intent.getStringExtra("SubmitContent");
		new SubmitAsyncTask().execute();
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//点击退出按钮
		bt_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//启动倒计时的更新线程
		new Thread(){
			public void run() {
				//倒计时结束后关闭此界面
				try{
                    // Sends message 111 at time 0 and after each second up to 5000 ms, six
                    // messages in all. The screen shows 5, 4, 3, 2, 1 and then 0 seconds.
                    int time=0;
					Message message=new Message();
					message.arg1=time;
					message.what=111;
					timeProHandler.sendMessage(message);
					while (time<5000){
						sleep(1000);
						time+=1000;
                        Message message_= new Message();
						message_.arg1 =time;
						message_.what=111;
						timeProHandler.sendMessage(message_);
					}
				}catch (InterruptedException e){
					//中途报错
				}finally {
					// Runs after the loop or after an interruption, so the screen closes in either
					// case.
					finish();
				}
			}
		}.start();
	}
	//倒计时的更新
	Handler timeProHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what==111){
                int time=msg.arg1;
               // Remaining whole seconds. For example, time 2000 gives (5000-2000)/1000 = 3.
               Integer seconds=(5000-time)/1000;
               tv_time.setText(seconds.toString()+"S后自动返回");
			}
		}
	};

	private class SubmitAsyncTask extends AsyncTask<String,Integer,String> {

		@Override
		protected String doInBackground(String... strings) {
			SubmitQuestionBean bean = new SubmitQuestionBean();
			bean.setFeedbackContent(submitContent);
			String json =new Gson().toJson(bean);
			return HttpUtils.doJsonPost(Consts.FeedbackCommit,json);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The reply is a quoted JSON string. Unescaping it and cutting off the first and last
			// character gives the object. Replies of two characters or fewer leave the views
			// unchanged.
			result = StringEscapeUtils.unescapeJava(result);
			if (result.length()>2){
				String resultJson = result.substring(1,result.length()-1);
				try {
					JSONObject jsonObject=new JSONObject(resultJson);
					String msg=jsonObject.getString("Msg");
					int code=jsonObject.getInt("Code");
					// Code 0 only sets the status image. Any other code also colors the message
					// text with colorAccent. If parsing throws, the message text is not set.
					if (code == 0){
						submit_State.setBackground(getResources().getDrawable(R.drawable.submitsuccess));
					}else {
						submit_State.setBackground(getResources().getDrawable(R.drawable.submitsuccess));
						submit_tv.setTextColor(getResources().getColor(R.color.colorAccent));
					}
					submit_tv.setText(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
