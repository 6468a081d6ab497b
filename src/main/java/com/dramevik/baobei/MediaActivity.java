/*
 * A player screen for a list of songs. It takes the song list and a start index from the launching
 * Intent and shows the title, cover and length of the current item, then asks PlayerService to
 * play either a local file or the item's URL. The handler wires the player's listeners after the
 * first play. A one-second timer moves the seek bar and elapsed time. Next and previous move a
 * shared index through the list; when the index runs past a multiple of ten, the next page of ten
 * items is fetched by POST and appended. Playback resumes once the fetch succeeds.
 */
package com.dramevik.baobei;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.MediaDBDao;
import com.dramevik.baobei.dao.MediaListDao;
import com.dramevik.baobei.dao.mediaBean;
import com.dramevik.baobei.media.MediaDownload;
import com.dramevik.baobei.media.PlayerService;
import com.dramevik.baobei.utility.Data;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list, index and playback flags in fields that every method reads and writes. The
 * handler and the timer tick share them on the UI side.
 */
public class MediaActivity extends Activity {

    private ImageView down_img, left_img, right_img, play_img, img;
    private TextView title, time1, time2;
    private SeekBar seekbar;
    /**
     * Static, so it survives this activity. An Intent with position -1 reuses the list and index
     * left by the previous instance.
     */
    private static int position = 0;
    private static ArrayList<MediaListDao> medialist;
    /**
     * The body URL of the item most recently handed to PlayerService; each play path sets it just
     * before the call.
     */
    public static String playurl = "";
    private PopupWindow popwin;
    private Button btn_menu, btn_back;
    private boolean isPopup = false;
    /**
     * The index from the Intent, or 0 if the extra is absent; -1 means keep the existing static
     * list and index and start no new playback.
     */
    private int getposi = 0;
    private Timer mTimer = new Timer();
    /**
     * True while playback is meant to run. It picks which icon the play button shows and what a
     * click does, and it decides in onDestroy whether MainActivity.op is shown again.
     */
    private boolean isMyPlay = true;
    private HttpUtils http;
    private DBHelper db;
    private mediaBean mb;
    /**
     * Length of the current item in milliseconds, parsed from the time text; message 1 only moves
     * the bar while it is positive.
     */
    private int Duration = 0;

	/**
	 * Message 0 starts playback and attaches the player listeners; message 1 is a once-a-second
	 * progress refresh posted by the timer task.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
				// With -1 no new play is requested, but the listeners are still attached to
				// whatever player PlayerService holds.
				if (getposi != -1) {
					MediaListDao mdd = medialist.get(position);
					// A downloaded item plays its stored file path if the database still has a row
					// for its title. With no row it falls back to the URL and passes 0 instead of
					// the download flag.
					if (mdd.getIsdownload() == 1) {
						MediaDBDao mdbdao = mb.findOneMedia(db, mdd.getTitle());
						playurl = mdd.getBody();
						if (mdbdao == null) {
							PlayerService.playUrl("", playurl, 0);
						} else {
							PlayerService.playUrl(mdbdao.getPath(), playurl,
									mdd.getIsdownload());
						}
					} else {
						playurl = mdd.getBody();
						PlayerService.playUrl("", playurl, mdd.getIsdownload());
					}
				}
				// These are set after playUrl, so they attach to the player
				// PlayerService.mediaPlayer refers to at that point. Completion advances
				// automatically through nextSong(false).
				PlayerService.mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								nextSong(false);
							}
						});
				PlayerService.mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
				PlayerService.mediaPlayer
						.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp,
									int percent) {
								seekbar.setSecondaryProgress(percent);
							}
						});
			} else if (msg.what == 1) {
				// This local shadows the static song index; it is the playback position in
				// milliseconds.
				int position = PlayerService.mediaPlayer
						.getCurrentPosition();
				int duration = Duration;
				if (duration > 0) {
					// Scales elapsed time to the bar's range, e.g. max 100, position 30000 and
					// Duration 120000 give 100*30000/120000 = 25.
					long pos = seekbar.getMax() * position / duration;
					seekbar.setProgress((int) pos);
					time1.setText(setTime(position));
				}
			}
		};
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // Views must be found before firstSet and setListeners, which use them.
        getposi = this.getIntent().getIntExtra("position", 0);
        findViews();
        // Only a real index replaces the static list; with -1 the earlier list is kept, which
        // firstSet then indexes.
        if (getposi != -1) {
            medialist = this.getIntent().getParcelableArrayListExtra("list");
            position = getposi;
        }
        // Hidden while this screen is open; onDestroy may show it again.
        if (MainActivity.op != null) {
            MainActivity.op.hide();
        }
        firstSet();
        setListeners();
    }

    private void setListeners() {
        down_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a not-yet-downloaded item starts a download. It is then marked downloaded
                // in this list at once, so a second click does nothing.
                if (medialist.get(position).getIsdownload() == 0) {
                    down_img.setBackgroundResource(R.drawable.download_gray);
                    MediaDownload md = new MediaDownload();
                    MediaListDao mdd = medialist.get(position);
                    // Passes the displayed length text, so the stored duration matches what this
                    // screen shows.
                    md.DownLoadUrl(MediaActivity.this, mdd.getBody(), mdd.getTitle(), time2.getText().toString(), mdd.getLitpic());
                    mdd.setIsdownload(1);
                    medialist.set(position, mdd);
                    // The song list holds its own copy of the row: it is told the title.
                    sendBroadcast(new Intent("com.example.MediaListActivity").putExtra("ischange", true).putExtra("title", mdd.getTitle()));
                }
            }
        });
        // Toggles between pause and start on the shared player and swaps the icon to match
        // isMyPlay.
        play_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMyPlay) {
                    PlayerService.mediaPlayer.pause();
                    play_img.setBackgroundResource(R.drawable.media_in);
                    isMyPlay = false;
                } else {
                    PlayerService.mediaPlayer.start();
                    play_img.setBackgroundResource(R.drawable.media_off);
                    isMyPlay = true;
                }
            }
        });
        right_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextSong(true);
            }

        });
        left_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                perSong();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaActivity.this.finish();
            }
        });
        // The title bar's right button is not used on this screen.
        btn_menu.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // MainActivity.op comes back only if playback was left running; a paused screen leaves it
        // hidden.
        if (isMyPlay) {
            if (MainActivity.op != null) {
                MainActivity.op.show();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "儿歌");
        // Cancelling makes the timer unusable; onResume detects that by the exception from
        // schedule and builds a new one.
        mTimer.cancel();
        super.onPause();
    }

    private void firstSet() {
        db = new DBHelper(this);
        mb = new mediaBean();
        title.setText(medialist.get(position).getTitle());
        // Cover URLs are relative and get Data.firstUrl prefixed. The tag records which URL the
        // view is meant to show.
        String imgurl = Data.firstUrl + medialist.get(position).getLitpic();
        img.setTag(imgurl);
        BaobeiApplication.load(img, imgurl, R.drawable.default_bg);
        time2.setText(medialist.get(position).getTime());
        // Duration is parsed from the displayed "mm:ss" text, so a length without a colon leaves
        // it 0 and message 1 never moves the bar.
        Duration = setTimeDuration(time2.getText().toString());

        if (medialist.get(position).getIsdownload() == 1) {
            // 已经下载过
            down_img.setBackgroundResource(R.drawable.download_gray);
        } else {
            down_img.setBackgroundResource(R.drawable.download_green);
        }

        // Playback starts only after the title, cover and length are in place.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onResume() {
        try {
            // Timer.schedule throws if the timer was cancelled or this task was scheduled before,
            // as on any resume after a pause. The catch then builds a fresh timer and task with
            // the same body.
            mTimer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            // the old timer was cancelled in onPause, so start a fresh one
            mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (PlayerService.mediaPlayer == null)
                        return;
                    if (PlayerService.mediaPlayer.isPlaying()
                            && !seekbar.isPressed()) {
                        handler.sendEmptyMessage(1);
                        // 发送消息
                    }
                }
            }, 0, 1000);
        }
        StatService.onPageStart(this, "儿歌");
        super.onResume();
    }

    /**
     * Runs on the timer's thread, so it only posts message 1 and leaves the views to the handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (PlayerService.mediaPlayer == null)
                return;
            // Skips updates while paused or while the user holds the bar, so a drag is not
            // overwritten.
            if (PlayerService.mediaPlayer.isPlaying()
                    && !seekbar.isPressed()) {
                handler.sendEmptyMessage(1);
                // 发送消息
            }
        }
    };

    private void findViews() {
        btn_back = (Button)findViewById(R.id.title_back);
        title = (TextView) findViewById(R.id.media_title);
        img = (ImageView) findViewById(R.id.media_img);
        down_img = (ImageView) findViewById(R.id.media_btn_down);
        seekbar = (SeekBar) this.findViewById(R.id.media_seekbar);
        time1 = (TextView) this.findViewById(R.id.media_thistime);
        time2 = (TextView) this.findViewById(R.id.media_alltime);
        left_img = (ImageView) this.findViewById(R.id.media_btn_left);
        right_img = (ImageView) this.findViewById(R.id.media_btn_right);
        play_img = (ImageView) this.findViewById(R.id.media_btn_mid);
        btn_menu = (Button) this.findViewById(R.id.title_right);
    }

    /**
     * ischeck is true for a button press, which resets the bar to 0. It is false on completion,
     * which first shows the bar full and the elapsed time equal to the total before moving on.
     */
    public void nextSong(boolean ischeck) {
        play_img.setBackgroundResource(R.drawable.media_off);
        isMyPlay = true;
        if (!ischeck) {
            seekbar.setProgress(100);
            time1.setText(time2.getText());
        } else {
            seekbar.setProgress(0);
            time1.setText("00:00");
        }
        // The index is advanced before the bounds check; each branch that cannot play a next item
        // undoes it.
        position = position + 1;
        if (position < medialist.size()) {
            MediaListDao mdd = medialist.get(position);
            title.setText(mdd.getTitle());
            String imgurl = Data.firstUrl + mdd.getLitpic();
            img.setTag(imgurl);
            time2.setText(mdd.getTime());
            Duration = setTimeDuration(time2.getText()
                    .toString());
            BaobeiApplication.load(img, imgurl, R.drawable.default_bg);
            // Same choice between local file and URL as in the handler.
            if (mdd.getIsdownload() == 1) {
                MediaDBDao mdbdao = mb.findOneMedia(db, mdd.getTitle());
                playurl = mdd.getBody();
                if (mdbdao == null) {
                    PlayerService.playUrl("", playurl, 0);
                } else {
                    PlayerService.playUrl(mdbdao.getPath(), playurl,
                            mdd.getIsdownload());
                }
            } else {
                playurl = mdd.getBody();
                PlayerService.playUrl("", playurl, mdd.getIsdownload());
            }
            time1.setText("00:00");
        } else if (position % 10 == 0) {
			// 从服务器加载
            int page = position / 10;
            // Paging assumes pages of ten. A list of 20 gives index 20 and page 2; the new items
            // are appended, so index 20 is the first of them once the request succeeds.
            getjson(page, false, true, false);
        } else {
            // A list that ends off a page boundary has no more items: stay on the last one, paused,
            // and show the paused icon.
            position = position - 1;
            isMyPlay = false;
            pauseOnThisSong();
        }
    }

    /** There is no next song: the current one stays, paused, with the paused icon. */
    private void pauseOnThisSong() {
        if (PlayerService.mediaPlayer.isPlaying())
            PlayerService.mediaPlayer.pause();
        if (play_img != null)
            play_img.setBackgroundResource(R.drawable.media_in);
    }

    public void perSong() {
        play_img.setBackgroundResource(R.drawable.media_off);
        // Going back from the first item gives -1, which is reset to 0 with nothing replayed.
        position = position - 1;
        if (position >= 0) {
            isMyPlay = true;
            MediaListDao mdd = medialist.get(position);
            title.setText(mdd.getTitle());
            String imgurl = Data.firstUrl + mdd.getLitpic();
            img.setTag(imgurl);
            BaobeiApplication.load(img, imgurl, R.drawable.default_bg);
            time2.setText(mdd.getTime());
            Duration = setTimeDuration(time2.getText()
                    .toString());
            if (mdd.getIsdownload() == 1) {
                MediaDBDao mdbdao = mb.findOneMedia(db, mdd.getTitle());
                playurl = mdd.getBody();
                if (mdbdao == null) {
                    PlayerService.playUrl("", playurl, 0);
                } else {
                    PlayerService.playUrl(mdbdao.getPath(), playurl,
                            mdd.getIsdownload());
                }
            } else {
                playurl = mdd.getBody();
                PlayerService.playUrl("", playurl, mdd.getIsdownload());
            }
            time1.setText("00:00");
        } else {
            position = 0;
        }
    }

    /**
     * Formats milliseconds as "mm:ss" by integer division, e.g. 65000 gives 65 s and so "01:05".
     * Minutes are not capped, so 6000000 gives "100:00".
     */
    public static String setTime(int alltime) {
        int atime = alltime / 1000;
        String min = String.valueOf(atime / 60);
        String sec = String.valueOf(atime % 60);
        if (min.length() == 1) {
            min = "0" + min;
        }
        if (sec.length() == 1) {
            sec = "0" + sec;
        }
        return min + ":" + sec;
    }

    /**
     * Parses "mm:ss" into milliseconds, e.g. "03:25" gives (180+25)*1000 = 205000. A string
     * without a colon gives 0, and a non-numeric part makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int setTimeDuration(String alltime) {
        int time = 0;
        String[] s_time = alltime.split(":");
        if (s_time.length > 1) {
            // Only the first two fields are read, so "01:02:03" is taken as 1 minute 2 seconds.
            int fen = Integer.parseInt(s_time[0])*60;
            int miao = Integer.parseInt(s_time[1]);
            time = (fen+miao) * 1000;
        }
        return time;
    }

    /**
     * Builds the page request and sends it to the same URL the song list screen uses.
     */
    private void getjson(int page, final boolean isfirst,
                         final boolean isloadmore, final boolean isupdate) {
        http = new HttpUtils();
        String uploadHost = MediaListActivity.url;
        RequestParams params = new RequestParams();
        // The limit of ten matches the paging test in nextSong.
        params.addBodyParameter("limit", "10");
        params.addBodyParameter("page", String.valueOf(page));
        uploadMethod(params, uploadHost, isfirst, isloadmore, isupdate);
    }

    /**
     * The callback runs after nextSong has already advanced the index; every outcome but appended
     * items steps it back and pauses.
     */
    public void uploadMethod(RequestParams params, String uploadHost,
                             final boolean isfirst, final boolean isloadmore,
                             final boolean isupdate) {
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                JSONArray jsonarray = jsonObject
                                        .getJSONArray("data");
                                int jsoncount = jsonarray.length();
                                for (int i = 0; i < jsoncount; i++) {
                                    JSONObject item = jsonarray.getJSONObject(i);
                                    String id = item.getString("id");
                                    String title = item.getString("title");
                                    String litpic = item.getString("litpic");
                                    String body = item.getString("body");
                                    String time = item.getString("shorttitle");
                                    // The download flag for each new item comes from the local
                                    // database, looked up by title.
                                    int isdown = mb.isDownMedia(db, title);
                                    MediaListDao mld = new MediaListDao(id, title,
                                            litpic, body, time, isdown);
                                    medialist.add(mld);
                                }
                                // Index now points at the first appended item, because it equalled
                                // the list size before the append.
                                if (jsoncount != 0) {
                                    MediaListDao mdd = medialist
                                            .get(position);
                                    title.setText(mdd.getTitle());
                                    String imgurl = Data.firstUrl
                                            + mdd.getLitpic();
                                    img.setTag(imgurl);
                                    BaobeiApplication.load(img, imgurl,
                                            R.drawable.default_bg);

                                    time2.setText(mdd.getTime());
                                    Duration = setTimeDuration(time2.getText()
                                            .toString());

                                    if (mdd.getIsdownload() == 1) {
                                        MediaDBDao mdbdao = mb.findOneMedia(db,
                                                mdd.getTitle());
                                        playurl = mdd.getBody();
                                        if (mdbdao == null) {
                                            PlayerService.playUrl("", playurl, 0);
                                        } else {
                                            PlayerService.playUrl(mdbdao.getPath(),
                                                    playurl, mdd.getIsdownload());
                                        }
                                    } else {
                                        playurl = mdd.getBody();
                                        PlayerService.playUrl("", playurl,
                                                mdd.getIsdownload());
                                    }
                                    time1.setText("00:00");
                                } else {
                                    // Nothing was added, so undo the advance made in nextSong and
                                    // stay on the last song, paused, as at the end of a short list.
                                    position = position - 1;
                                    isMyPlay = false;
                                    pauseOnThisSong();
                                }
                            } else {
                                // A status other than 1 is treated like an empty page.
                                position = position - 1;
                                isMyPlay = false;
                                pauseOnThisSong();
                            }
                        } catch (JSONException e) {
                            // A malformed response or a missing key ends the same way as a failed
                            // request.
                            position = position - 1;
                            isMyPlay = false;
                            pauseOnThisSong();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network or HTTP failure keeps the last song, paused.
                        position = position - 1;
                        isMyPlay = false;
                        pauseOnThisSong();
                    }
                });
    }

    /**
     * Turns bar movement into a seek target and seeks only when the user lets go of the bar.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (PlayerService.mediaPlayer == null)
                return;
            // Updates made by code while the player is stopped are ignored, so the stored target
            // stays at the last playing or dragged value.
            if (!fromUser && !PlayerService.mediaPlayer.isPlaying())
                return;
            // Stores the target in milliseconds, e.g. "02:00" with max 100 at progress 50 gives
            // 60000. It is updated while playing and by the user's drag, also while paused.
            this.progress = setTimeDuration(time2.getText().toString()) * progress
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens once, on release, to the target stored by the most recent progress
            // change.
            PlayerService.mediaPlayer.seekTo(progress);
        }
    }

}
