/*
 * Runs an image gallery that advances by itself and shows a row of four indicator dots.
 * onCreateView posts setupGallery to the main thread. setupGallery starts a Timer whose
 * GalleryTimerTask sends the next position to galleryHandler every 5 s. It also starts a thread
 * that every 1.5 s sets timerTask.ready and calls notifyAll when canScroll is set. onResume clears
 * canScroll and onDestroyView cancels the timer and stops the thread. The static pointContainer
 * and currentPoint are shared with highlightPoint, which the adapter calls.
 */
package com.zenlalio.android.secclearmaster.ui.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.util.AppLog;

import java.util.Timer;
import java.util.TimerTask;

public class GalleryFragment extends Fragment {
	private View rootView;
	private Activity activity;
	public GuideGallery gallery;
	
	Handler galleryHandler;
	int galleryPosition;
	Timer timer;
	private Thread scrollThread;
	private static LinearLayout pointContainer;
	private Handler uiHandler = new Handler();
	private static int currentPoint = 0;
	private volatile boolean stopped;
	public static boolean canScroll = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_appmanager, container, false);
		
		// The zero-delay post runs after the view is returned. getActivity is checked because the
		// fragment may already be detached by then.
		uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity = getActivity();
                if (activity != null) {
                    startGallery();
                }
            }
            
        }, 0);
		return rootView;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // Clearing canScroll makes the scroll thread skip one wake-up of the timer task. The
        // thread sets it back to true at the end of its next 1.5 s pass.
        canScroll = false;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图销毁时停止定时器和滚动线程，重建视图时 setupGallery 重新开始
		uiHandler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
		}
		// The scroll thread reads stopped at the top of each pass, so it exits within about one
		// 1.5 s sleep.
		stopped = true;
	}

	private void startGallery() {
		setupGallery();
	}

	public static GalleryTimerTask timerTask = null;

	private void setupGallery() {
		timerTask = new GalleryTimerTask();// 创建一个定时器的实例
		timer = new Timer();
		// The first advance comes 5 s after setup, and later ones come every 5 s at a fixed rate.
		timer.scheduleAtFixedRate(timerTask, 5000, 5000);// 设置5s的时间间隔进行滚动
		stopped = false;
		scrollThread = new Thread() {

            @Override
            public void run() {
                // The identity check also ends an older thread once a later setupGallery has put a
                // new thread in scrollThread.
                while (!stopped && scrollThread == this) {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // notifyAll requires the monitor of timerTask, and run waits on that same
                    // monitor.
                    synchronized (timerTask) {
                        if (canScroll) {
                            timerTask.ready = true;
                            timerTask.notifyAll();
                        }
                    }
                    canScroll = true;
                }
            }
        };

        scrollThread.start();

		gallery = (GuideGallery) rootView.findViewById(R.id.image_wall_gallery);
		final GalleryImageAdapter imageAdapter = new GalleryImageAdapter(activity);
		gallery.setAdapter(imageAdapter);
		// This Handler is built while setupGallery runs from uiHandler, so setSelection runs on
		// the UI thread while the Timer thread only sends messages.
		galleryHandler = new Handler() {
			public void handleMessage(Message msg) {
				gallery.setSelection(msg.getData().getInt("pos"));
			}
		};

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});

		pointContainer = (LinearLayout) rootView.findViewById(R.id.gallery_point_linear);
		// There are four dots, one per image. Only the first starts highlighted, which matches the
		// initial currentPoint of 0.
		for (int i = 0; i < 4; i++) {
			ImageView pointView = new ImageView(activity);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.ic_appmanager_feature_point_cur);
			} else {
				pointView.setBackgroundResource(R.drawable.ic_appmanager_feature_point);
			}
			pointContainer.addView(pointView);
		}
	}

	/**
	 * Moves the highlight from currentPoint to cur. If either index has no child, for example cur
	 * 5, nothing changes and currentPoint keeps its old value.
	 */
	public static void highlightPoint(int cur) {
		View view = pointContainer.getChildAt(currentPoint);
		View curView = pointContainer.getChildAt(cur);
		if (view != null && curView != null) {
			ImageView pointView = (ImageView) view;
			ImageView curPointView = (ImageView) curView;
			pointView.setBackgroundResource(R.drawable.ic_appmanager_feature_point);
			curPointView.setBackgroundResource(R.drawable.ic_appmanager_feature_point_cur);
			currentPoint = cur;
		}
	}
	
	/**
	 * Runs on the Timer thread. While ready is false it waits on itself, then it requests the item
	 * after the current selection: selection 7 sends pos 8.
	 */
	class GalleryTimerTask extends TimerTask {

        public volatile boolean ready = true;

        @Override
        public void run() {
            synchronized (this) {
                while (!ready) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                }
            }

            try {
                galleryPosition = gallery.getSelectedItemPosition() + 1;
                AppLog.d("ImageTimerTask  gallerypisition = " + galleryPosition + " count = " + gallery.getCount());
                Message msg = new Message();
                Bundle date = new Bundle();
                date.putInt("pos", galleryPosition);
                msg.setData(date);
                msg.what = 1;
                galleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
