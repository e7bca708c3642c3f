/*
 * Shows a grid of wallpaper thumbnails and, on a tap, copies the matching full-size drawable to
 * the external cache as a PNG. When opened from the launcher, the copy goes to the system
 * attach-data flow, with an interstitial possibly shown first through clickCounter. When started
 * with any other action, the file Uri is returned to the caller and the activity finishes. Other
 * buttons open the wallpaperwhatsapp2 activity, the live wallpaper screen and a share sheet, and
 * onCreate also sets up a banner ad and a first-run cookies dialog.
 */
package com.callatro.wallpaperwhatsapp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.callatro.wallpaperwhatsapp.live.LiveWallpaper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {
	/**
	 * Declared before the arrays it sizes, because field initializers run top to bottom; every
	 * index below it gets a thumbnail name and an image name.
	 */
	private int totalImages = 390;
	private String[] images = new String[totalImages];
	private String[] thumbnails = new String[totalImages];
	private String applicationOpenedContext = null;
	private String selectedResource = null;
	private String admobId;
	/**
	 * Baseline for getElapseTime in SystemClock.elapsedRealtime milliseconds, written by
	 * setStartTime.
	 */
	private long mStartTime;
	
	/**
	 * Builds and loads a new interstitial on every call; the View argument is never read, so the
	 * callers here pass null.
	 */
	public void showInterstitial(View v) {
		InterstitialAd interstitial = new InterstitialAd(MainActivity.this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	    
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    
	    interstitial.setAdListener(new GoogleAdListenerInter(this, interstitial));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkFirstRun();
		setContentView(R.layout.activity_main_colors);
		
	    final Global global = new Global(getApplicationContext());
		// Must run before the loop below and the click handler, since both read the thumbnails and
		// images arrays it fills.
		createImageArrays("normal");
		
		ArrayList<Integer> thumbnailIds = new ArrayList<Integer>();
		// Each thumbnail name becomes a drawable id; a missing drawable adds 0 after Global logs
		// it.
		for (int i = 0; i < totalImages; i++) {
			Integer id = global.getDrawableByName(this.thumbnails[i]);
            thumbnailIds.add(id);
        }
		
		GridView gv = findViewById(R.id.images_grid);
		// Grid positions follow thumbnail order, so position i in the click handler matches
		// images[i].
		gv.setAdapter(new ImageAdapter(this, global.arrayListToIntegerArray(thumbnailIds)));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	               public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	
	            	// The name makes a round trip through its id, so position 0 yields "hd_1". An
	            	// id of 0 from a missing drawable makes getResourceEntryName throw
	            	// Resources.NotFoundException.
	            	int resource = global.getDrawableByName(images[position]);
	            	String resourceName = global.getShortNameByResourceId(String.valueOf(resource));
              	        
			        	// A launcher start sends the image to share; any other action is treated
			        	// as a caller that expects an image back.
			        	if(Intent.ACTION_MAIN.equals(getIntent().getAction())){
							share(resourceName);
						}else {
							returnImageToParentActivity(resourceName);
						}
	          	
		 	           }
            	});
		
        Button moreApps = findViewById(R.id.more_button);
        View.OnClickListener handler = new View.OnClickListener() {
        	public void onClick(View v) {
        		// Opens the MainActivity in the wallpaperwhatsapp2 package, not this one.
        		Intent intent = new Intent(MainActivity.this, com.callatro.wallpaperwhatsapp2.MainActivity.class);
        		startActivity(intent);
            }
        };
        
        moreApps.setOnClickListener(handler);
        
        Button sendApp = findViewById(R.id.send_button);
        sendApp.setVisibility(View.VISIBLE);
        
        Button top = findViewById(R.id.top_apps);
        top.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                chooseWallpaper();
	            }
	        });
        
    	View.OnClickListener shareListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares a plain-text store link to the app through a chooser.
				Intent sendIntent = new Intent();				
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "WhatsPapers");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.callatro.wallpaperwhatsapp");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share this app using..."));
			}
		};
	
		ImageButton shareApp = findViewById(R.id.shareButton);
		shareApp.setOnClickListener(shareListener);

		// Must come after setContentView, because refreshBanner finds adView in the content view.
		refreshBanner(null);
	}

	private void setStartTime(){
		mStartTime = SystemClock.elapsedRealtime();
	}
	
	public long getElapseTime() {
		return SystemClock.elapsedRealtime() - mStartTime;
	}

	/**
	 * The counter defaults to 2, so the first call after install shows an interstitial and resets
	 * it to 0. It then climbs to 1 and 2, which puts ads on calls 1, 4, 7 and so on. commit writes
	 * each value synchronously.
	 */
	public void clickCounter(){
		int clicknum = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("Click", 2);
		if (clicknum == 2) {
			showInterstitial(null);
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("Click", 0).commit();
		} else {
			getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("Click", clicknum + 1).commit();
		}
	}
	
	public void setApplicationOpenedContext(String s){
		applicationOpenedContext = s;
	}
	
	public String getApplicationOpenedContext(){
		return applicationOpenedContext;
	}
	
	public void setSelectedResource(String s){
		selectedResource = s;
	}
	
	public String getSelectedResource(){
		return selectedResource;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows an interstitial only once more than 60,000 ms have passed since mStartTime, and
	 * returns true either way.
	 */
	public boolean timeToInterstitial() {
		long timeSpan = getElapseTime();
		if ((60 * 1000) < timeSpan) {
			showInterstitial(null);
		}
		return true;
	}
	
	/**
	 * clickCounter runs first, so an interstitial may start loading before the attach-data
	 * activity opens; setDataAndType gives the receiver the file Uri typed as image/png.
	 */
	private void share(String imageName){
    	Intent itSend = new Intent(Intent.ACTION_ATTACH_DATA);
    	clickCounter();
        itSend.setType("plain/text");
        Uri uri = Uri.fromFile(copyFileToStorageMemory(imageName));
        itSend.putExtra(Intent.EXTRA_STREAM, uri);
        itSend.setDataAndType(uri,"image/png");
        startActivity(itSend);
	}
	
	/**
	 * Puts the copied file's Uri in the result with RESULT_OK; finish then delivers it to the
	 * calling activity.
	 */
	private void returnImageToParentActivity(String imageName){
    	Uri uri = Uri.fromFile(copyFileToStorageMemory(imageName));
    	Intent itSend = new Intent();
    	itSend.setType("image/*");
    	itSend.setData(uri);
    	setResult(RESULT_OK, itSend);
        finish();
	}
	
	/**
	 * Streams the drawable's raw bytes in 1 KB chunks into <name>.png in the external cache,
	 * overwriting any earlier copy. A failure is only logged and the File is still returned, so
	 * the file may be missing or partial.
	 */
	private File copyFileToStorageMemory(String image){
		Global global = new Global(getApplicationContext());
		File targetFile = new File(getApplicationContext().getExternalCacheDir(), String.format("%s.png", image));
		int resourceId = global.getDrawableByName(image);
		
		try (FileOutputStream out = new FileOutputStream(targetFile);
	         InputStream in = getApplicationContext().getResources().openRawResource(resourceId)) {
		     byte[] buff = new byte[1024];
	         int read = 0; 

	         while((read = in.read(buff)) != -1) { 
	            out.write(buff, 0, read);
	         }
	    }catch(Exception e){
	    	Log.d("Exception", e.toString());
	    }
		return targetFile;
	}

	/**
	 * Names start at 1, so index 0 becomes "hd_1" and "small_hd_1". Thumbnails always use the
	 * small set; "small" uses it for full images too, and any other size leaves images unset.
	 */
	private void createImageArrays(String size){
		for (int i = 0; i < totalImages; i++) {
			if(size.equals("small"))
				this.images[i] = "small_hd_" + (i + 1);				
			else if(size.equals("normal")){
				this.images[i] = "hd_" + (i + 1);
			}
			
			this.thumbnails[i] = "small_hd_" + (i + 1);
        }
	}
	
	/**
	 * On API 16 and later, the change-live-wallpaper intent opens this app's LiveWallpaper
	 * directly; older versions get the generic chooser plus a help toast. If no activity handles
	 * the intent, the exception is swallowed and nothing happens.
	 */
	public void chooseWallpaper() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent();
                ComponentName component = new ComponentName(this, LiveWallpaper.class);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(intent, 0);
                Toast.makeText(this, getResources().getString(R.string.select_wallpaper_help), Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException e) {
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/**
	 * Each call sends a new request and attaches a new GoogleAdListener, whose constructor hides
	 * the banner until that load succeeds.
	 */
	public void refreshBanner(View v) {
        AdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        
        adView.setAdListener(new GoogleAdListener(this, adView));
	}

	/**
	 * The first-run flag is cleared only by the Ok button. The dialog cannot be cancelled, so if
	 * the app closes before Ok is pressed, the dialog shows again on the next launch.
	 */
	public void checkFirstRun() {

	    final String PREFS_NAME = "PREFERENCE";
	    final String PREF_FIRST_RUN_KEY = "isFirstRun";
	    boolean isFirstRun = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(PREF_FIRST_RUN_KEY, true);

	    // Show the cookies notice only on the first launch
	    if (isFirstRun) {

	            TextView tv = new TextView(this);
	            // LinkMovementMethod makes links inside the cookies text tappable.
	            tv.setMovementMethod(LinkMovementMethod.getInstance());
	            tv.setText(R.string.cookies);
		        //padding value in px
		        tv.setPadding(70, 30, 70, 15);
		        tv.setTextSize(16.0f);
	            new AlertDialog.Builder(this)
	                    .setTitle("Cookies")
	                    .setCancelable(false)
			        	.setView(tv)
	                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,  int id) {
	                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(PREF_FIRST_RUN_KEY, false).commit();
	                        }
	                    })
	                    .show();
	    }
	}

}
