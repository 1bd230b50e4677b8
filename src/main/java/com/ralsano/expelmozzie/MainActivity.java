/*
 * Plays one of three looping sound tracks. Three selector buttons pick the track, and the start
 * button plays it. The selected index and whether playback was left running are kept in the
 * "setting" SharedPreferences. onCreate restores that state, onClick and select start or switch
 * playback, and onKeyDown saves the state on back, then offers to exit or keep playing. The player
 * is held in a static field so it outlives a finished activity instance.
 */
package com.ralsano.expelmozzie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.waps.AppConnect;

public class MainActivity extends Activity implements View.OnClickListener {
	
    private Button startBtn;
    /**
     * Static so that after finish() the track keeps looping and a later instance of the activity
     * can still stop and release it.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * type, song and buttons are parallel arrays by index; the selectors keep exactly one flag
     * true while the stored index is 0 to 2.
     */
    private boolean[] type = {true, false, false};
    private int[] song = {R.raw.pl15, R.raw.pl20, R.raw.pl25};
	private Button[] buttons = new Button[type.length];
	private boolean isStart = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// About half of launches show layout main with an ad loaded, the rest show main2; both
		// layouts must hold the four button ids read below.
		if(Math.random() > 0.5) {
			setContentView(R.layout.main);
			AdView adView = this.findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		} else {
			setContentView(R.layout.main2);
		}
		AppConnect.getInstance(this);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		startBtn = findViewById(R.id.startBtn);
		Button lBtnType = findViewById(R.id.lBtnType);
		Button mBtnType = findViewById(R.id.mBtnType);
		Button hBtnType = findViewById(R.id.hBtnType);
		buttons[0] = lBtnType;
		buttons[1] = mBtnType;
		buttons[2] = hBtnType;
		
		startBtn.setOnClickListener(this);
		lBtnType.setOnClickListener(this);
		mBtnType.setOnClickListener(this);
		hBtnType.setOnClickListener(this);
		
		SharedPreferences pre = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Only the background choice in onKeyDown stores true here, so this restores the playing
		// look of the start button.
		isStart = pre.getBoolean("isStart", false);
		if(isStart) {
			startBtn.setBackgroundResource(R.drawable.btn2);
		}
		
		for (int i = 0; i < type.length; i++) {
			// If the stored index matches none of 0 to 2, every flag becomes false and the start
			// button plays nothing.
			if(i == pre.getInt("index", 0)) {
				type[i] = true;
				buttons[i].setTextColor(Color.WHITE);
			} else {
				buttons[i].setTextColor(Color.BLACK);
				type[i] = false;
			}
		}
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.startBtn:
			// Plays the track of each true flag; with one flag set, index 1 plays song[1].
			for (int i = 0; i < type.length; i++) {
				if (type[i]) {
					startBtn.setBackgroundResource(R.drawable.btn2);
					// 先释放之前的播放器, 避免重复点击时多个声音同时播放
					try {
						// After select() releases the player the field still points at it, so
						// stop() here can throw; the empty catch absorbs that.
						if(mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
						}
					} catch (Exception e) {
					}
					// create returns a prepared player, so start() can follow without prepare().
					mediaPlayer = MediaPlayer.create(this, song[i]);
					// 设置屏幕常亮
					mediaPlayer.setScreenOnWhilePlaying(true);
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
					isStart = true;
				}
			}
			break;
		case R.id.lBtnType:
			select(0);
			break;
		case R.id.mBtnType:
			select(1);
			break;
		case R.id.hBtnType:
			select(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops playback, restores the idle start button and marks only type_i as selected.
	 */
	private void select(int type_i) {
		try {
			startBtn.setBackgroundResource(R.drawable.btn);
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			// Cleared so the back key exits at once instead of asking.
			isStart = false;
		} catch (Exception e) {
		}
		for (int i = 0; i < type.length; i++) {
			if(i == type_i) {
				buttons[i].setTextColor(Color.WHITE);
				type[i] = true;
			} else {
				buttons[i].setTextColor(Color.BLACK);
				type[i] = false;
			}
		}
	}
	
	@Override
	protected void onResume(){
		// 这里做的操作是说用户打开应用的时候是否把按钮的样式改变一下
		// 如果有后台正在运行的应用
		System.out.println(isStart);
		if(isStart) {startBtn.setBackgroundResource(R.drawable.btn2);}
		// 这个地方不管你当前播放的是什么歌曲你上次保存的那个type哪个true哪个false我就怎么设定
		for (int i = 0; i < type.length; i++) {
 			if(type[i]) {
				buttons[i].setTextColor(Color.WHITE);
			} else {
				buttons[i].setTextColor(Color.BLACK);
			}
		}
		super.onResume();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// A zero repeat count limits this to the first event of a held key.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		int i;
    		// i ends at the first selected index, or at type.length if none is set.
    		for (i = 0; i < type.length; i++) {
				if(type[i]) break;
			}
    		// 传递非主Activity的数据可以采用sharedpreference
    		SharedPreferences pre = getSharedPreferences("setting", Context.MODE_PRIVATE);
    		Editor editor = pre.edit();
			// Saved as false before asking, so only the background choice later turns it true.
			editor.putBoolean("isStart", false);
			editor.putInt("index", i);
			editor.commit();
    		if(isStart) {
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    			alertDialog.setTitle(this.getText(R.string.app_name));
    			alertDialog.setMessage("您是要退出还是后台运行？");
    			AlertDialog dialog = alertDialog.create();
    			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出",
    				new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    		        		try {
		        				if(mediaPlayer != null) {
		                			mediaPlayer.stop();
		                			mediaPlayer.release();
		                		}
    		        		} catch (Exception e) {
							}
    		        		dialog.dismiss();
							// Ending the process also ends the static player.
							android.os.Process.killProcess(android.os.Process.myPid());
    					}});
    			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "后台运行", 
        			new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    			    		SharedPreferences pre = getSharedPreferences("setting", Context.MODE_PRIVATE);
    			    		Editor editor =pre.edit();
							editor.putBoolean("isStart", true);
							editor.commit();
							
    						dialog.dismiss();
							// finish() leaves the process alive, so the static player keeps
							// looping.
							finish();
    					}});
    			dialog.show();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
    		// Returning true consumes the key, so the default back handling never finishes the
    		// activity.
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
		}
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("关于");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Matched by title against the same literal added in onCreateOptionsMenu.
		if(item.getTitle().equals("关于")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getText(R.string.app_name));
			builder.setMessage(getText(R.string.about));
			AlertDialog alert = builder.create();
			alert.setButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			alert.show();
		}
		return super.onOptionsItemSelected(item);
	}
	
}
