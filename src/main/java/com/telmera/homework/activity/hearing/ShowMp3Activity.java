/*
 * Plays one MP3 track of a book's hearing material and lets the user jump between units and tagged
 * parts of the track. onStart either reattaches the UI to the static MediaPlayer (intent action
 * "FAST_LUNCH", after something has played) or resets the player and takes the first cached entry
 * as the current track. It then builds the unit menu and the part list. Play requests pass a
 * mobile-data confirmation, then PlayTask or PlaySeekTask checks for a local file or a reachable
 * URL off the main thread. playMusic then prepares and starts the player and a 10 ms Timer that
 * drives the seek bar and time label. The static player, track bean, isPlayed and unitIndex
 * outlive any one instance; mp3Init says whether the current source is already prepared.
 */
package com.telmera.homework.activity.hearing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telmera.homework.R;
import com.telmera.homework.activity.MainActivity;
import com.telmera.homework.adapter.MusicPartAdapter;
import com.telmera.homework.adapter.MusicUnitAdapter;
import com.telmera.homework.base.BaseActivity;
import com.telmera.homework.bean.BookHearingBean;
import com.telmera.homework.bean.BookHearingBeanContent;
import com.telmera.homework.bean.MusicPartBean;
import com.telmera.homework.manager.MyApplication;
import com.telmera.homework.message.CloseToActivity;
import com.telmera.homework.message.FastToActivity;
import com.telmera.homework.message.Mp3Change;
import com.telmera.homework.utils.NetWorkUtils;
import com.telmera.homework.utils.SpUtils;
import com.telmera.homework.utils.TimeUtils;
import com.telmera.homework.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener so that every button, the toolbar views included, goes through the
 * single onClick switch keyed on view id.
 */
public class ShowMp3Activity extends BaseActivity implements View.OnClickListener {
    private LocalBroadcastManager localBroadcastManager;

    Activity self;

    private TextView mType_small_text;

    private View relMenu;
    private View relUnitmenu;
    private Button btnUnitClose;
    private RecyclerView mUnitRecyclerView;

    private SeekBar skbMusic;
    /**
     * True while the user drags the seek bar; the timer task then skips setProgress so the thumb
     * stays where the finger put it.
     */
    private boolean isChanging = false;
    /**
     * Set in onPause and cleared in onResume. Because onStart runs before onResume when the screen
     * comes back, onStart's rebuild runs only on the first start of an instance, not after
     * returning from the background.
     */
    private boolean isPause = false;
    /**
     * Set by the timer task on its first run and checked before cancelling mTimer, so a timer that
     * never ran is not cancelled through this flag.
     */
    boolean isTimerRunning = false;
    /**
     * Static, so playback keeps going after this activity is destroyed, and a later instance
     * reached through "FAST_LUNCH" can reattach to the same player.
     */
    private static MediaPlayer mMediaPlayer = null;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * True once the current data source is prepared. While false, the play tasks check the file or
     * URL again and playMusic resets and re-prepares the player; changing track must clear it.
     */
    private boolean mp3Init = false;
    /**
     * Static current track. Selecting a unit overwrites its fields in place, and getMp3InfoBean
     * exposes it to other classes.
     */
    private static BookHearingBeanContent mInfoBean = null;
    /**
     * Skip distance in seconds for next and last; the fast button flips it between 5 and 3.
     */
    private int gear = 5; // 快进和快退的档位
    /**
     * Becomes true only after playMusic has prepared a source; until then onStart ignores
     * "FAST_LUNCH" and does a full reset.
     */
    private static boolean isPlayed = false;
    ToggleButton tb_play;
    private TextView txtCurrtime;
    private TextView txtAlltime;
    private RecyclerView mRecyclerView;
    /**
     * Index of the highlighted part in the current track's tag list; -1 means none. It is reset
     * whenever the track or book changes, so it never points into another track's list.
     */
    private static int unitIndex = -1;
    /**
     * Created on the main thread in onCreate; the timer task posts runnableUi through it so the
     * time label is updated on the UI thread.
     */
    private Handler handler = null;
    TextView tv_title; // 展示TITLE


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.activity_show_mp3_new);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        mType_small_text = findViewById(R.id.item_textView);
        // Must run after mType_small_text is looked up, because initToolBar writes the book name
        // into it as well.
        initToolBar();

        tv_title = findViewById(R.id.item_unit_title);

        tb_play = findViewById(R.id.item_tb_play);

        ImageView iv_next = findViewById(R.id.item_iv_next);
        ImageView iv_last = findViewById(R.id.item_iv_last);
        ImageView iv_menu = findViewById(R.id.item_iv_menu);
        ToggleButton iv_fast = findViewById(R.id.item_iv_fast);
        ImageView iv_change = findViewById(R.id.item_imageView_small);

        tb_play.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        iv_last.setOnClickListener(this);
        iv_menu.setOnClickListener(this);
        iv_fast.setOnClickListener(this);
        iv_change.setOnClickListener(this);

        skbMusic = findViewById(R.id.skbMusic);
        skbMusic.setOnSeekBarChangeListener(sChangeListener);
        txtCurrtime = findViewById(R.id.txtCurrtime);
        txtAlltime = findViewById(R.id.txtAlltime);

        relUnitmenu = findViewById(R.id.relUnitmenu);
        relMenu = findViewById(R.id.relMenu);
        btnUnitClose = findViewById(R.id.btnUnitClose);
        btnUnitClose.setOnClickListener(this);
        mUnitRecyclerView = findViewById(R.id.mUnitRecyclerView);
        mRecyclerView = findViewById(R.id.mRecyclerView);

        handler = new Handler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Skips the whole rebuild after a pause/stop cycle (see isPause), so coming back from
        // another screen keeps the current list, highlight and player state.
        if (!isPause) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Treats the launch as normal unless something has actually been prepared before, so
            // "FAST_LUNCH" never reattaches to an empty player.
            if (!isPlayed) {
                action = null;
            }
            // Reattach path: rebuilds only the UI from the existing player's state (playing flag,
            // duration, position) without stopping or re-preparing it.
            if (action != null && action.equals("FAST_LUNCH")) {
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                tb_play.setChecked(false);
                            }
                        }
                    });
                }
                if (mMediaPlayer != null && mInfoBean != null) {
                    mp3Init = true;

                    if (mMediaPlayer.isPlaying()) {
                        tb_play.setChecked(true);
                    } else {
                        tb_play.setChecked(false);
                    }

                    // Seek bar units are milliseconds, so getCurrentPosition can be written into
                    // the progress directly.
                    skbMusic.setMax(mMediaPlayer.getDuration());

                    // Duration in whole seconds split into minutes and zero-padded seconds: for
                    // 125000 ms, 125 / 60 = 2 and 125 % 60 = 5, padded to "05", giving "2:05".
                    int musicTime = mMediaPlayer.getDuration() / 1000;
                    String minutes = "" + musicTime / 60;
                    String seconds = "" + musicTime % 60;
                    if (seconds.length() == 1) {
                        seconds = "0" + seconds;
                    }
                    String show = minutes + ":" + seconds;
                    txtAlltime.setText(show);

                    int musicTime2 = mMediaPlayer.getCurrentPosition() / 1000;
                    String minutes2 = "" + musicTime2 / 60;
                    String seconds2 = "" + musicTime2 % 60;
                    if (seconds2.length() == 1) {
                        seconds2 = "0" + seconds2;
                    }
                    String show2 = minutes2 + ":" + seconds2;
                    txtCurrtime.setText(show2);

                    // Runs on the Timer's own thread every 10 ms: it moves the seek bar unless the
                    // user is dragging, and posts the label update to the main thread.
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            isTimerRunning = true;

                            if (!isChanging) {
                                skbMusic.setProgress(mMediaPlayer.getCurrentPosition());
                                handler.post(runnableUi);
                            }
                        }
                    };

                    // A cancelled Timer cannot be scheduled again, so an existing one is cancelled
                    // and replaced; this keeps a single task driving the UI.
                    if (mTimer == null) {
                        mTimer = new Timer();
                        mTimer.schedule(mTimerTask, 0, 10);
                    } else {
                        mTimer.cancel();
                        mTimer = new Timer();
                        mTimer.schedule(mTimerTask, 0, 10);
                    }
                }
            } else {
                // Fresh entry: records the current book as the selected MP3 book, clears the part
                // highlight and sends the local broadcast "USER_SELECT_MP3_BOOK_CHANGE".
                String book_name = SpUtils.getString(this, "BOOK_INFO_NAME", "");
                SpUtils.putString(this, "USER_SELECT_MP3_BOOK", book_name);
                unitIndex = -1;
                localBroadcastManager.sendBroadcast(new Intent("USER_SELECT_MP3_BOOK_CHANGE"));

                // Forces the next play to check and prepare the new track's source instead of
                // resuming the old one.
                mp3Init = false;

                tb_play.setChecked(false);
                txtCurrtime.setText("0:00");
                txtAlltime.setText("0:00");
                // A max of 1 with progress 0 keeps the bar empty until playMusic sets the real
                // duration.
                skbMusic.setMax(1);
                skbMusic.setProgress(0);

                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();

                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                tb_play.setChecked(false);
                            }
                        }
                    });
                } else {
                    // The existing player is only stopped here; playMusic does the reset and
                    // setDataSource later, because mp3Init is now false.
                    mMediaPlayer.stop();
                }
            }

            // On any non-fast entry the first element of the cached "INFO_BEAN" list becomes the
            // current track. If that list is empty, the previous static mInfoBean is kept.
            if (action == null || !action.equals("FAST_LUNCH")) { // 非快速按钮点击进入
                Object infoBean = MyApplication.mCacheManager.getAsObject("INFO_BEAN");

                ArrayList<BookHearingBeanContent> arrayList = (ArrayList<BookHearingBeanContent>) infoBean;
                if (arrayList.size() > 0) {
                    BookHearingBeanContent beanContent = arrayList.get(0);
                    mInfoBean = beanContent;
                }
            }

            // Both paths need mInfoBean set by this point; the part list is built from its tag
            // list.
            tv_title.setText(mInfoBean.getName());

            ArrayList<BookHearingBean> unitBeanList = (ArrayList<BookHearingBean>) MyApplication.mCacheManager.getAsObject("UNIT_BEAN_LIST");
            initUnitRecyclerView(unitBeanList);
            initRecyclerView(mInfoBean.getTag());
        }
    }


    /**
     * Builds the part list for the current track. Every current flag is cleared, then only the
     * part at unitIndex is marked. An empty list shows the ivBackground placeholder instead.
     */
    private void initRecyclerView(final List<MusicPartBean> musicData) {

        for (MusicPartBean mpb : musicData) {
            mpb.setCurrent(false);
        }
        if (unitIndex >= 0) {
            musicData.get(unitIndex).setCurrent(true);
        }

        ImageView iv = findViewById(R.id.ivBackground);
        if (musicData.size() > 0) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        MusicPartAdapter musicPartAdapter = new MusicPartAdapter(R.layout.item_music_part, musicData);

        // A part tap marks that part and turns its start time into milliseconds (a start of 90
        // seconds gives 90000). If paused, it starts playback and seeks there; if playing, it
        // seeks at once. If getSecond throws NumberFormatException, startTime stays 0 and playback
        // starts from the beginning.
        musicPartAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (null != mMediaPlayer) {
                    unitIndex = position;
                    int startTime = 0;
                    for (MusicPartBean bean : musicData) {
                        bean.setCurrent(false);
                    }
                    try {
                        MusicPartBean musicPartBean = musicData.get(position);
                        musicPartBean.setCurrent(true);
                        String tagStime = musicPartBean.getTag_stime();
                        int second = TimeUtils.getSecond(tagStime);
                        startTime = second * 1000;
                        adapter.notifyDataSetChanged();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (!mMediaPlayer.isPlaying()) {
                        play(startTime);
                        tb_play.setChecked(true);
                    } else {
                        // Clamps the target to the known duration: with a max of 180000 and a tag
                        // at 200000, it seeks to 180000.
                        int seekTime = startTime > skbMusic.getMax() ? skbMusic.getMax() : startTime;
                        mMediaPlayer.seekTo(seekTime);
                    }

                }
            }
        });
        mRecyclerView.setAdapter(musicPartAdapter);
    }


    /**
     * Builds the two-level unit menu. A unit with its own mp3 becomes a leaf entry at the top
     * level. A unit without one becomes an expandable header, and each entry of its list becomes a
     * child. An exception part-way stops the loop and keeps the entries added so far.
     */
    private void initUnitRecyclerView(final List<BookHearingBean> musicData) {

        final ArrayList<MultiItemEntity> itemEntities = new ArrayList<>();
        try {
            for (int i = 0; i < musicData.size(); i++) {
                BookHearingBean bookHearingBean = musicData.get(i);
                if (!TextUtils.isEmpty(bookHearingBean.getMp3())) {
                    // 若有 mp3 那么按照正常一级菜单解析并放置 (证明当前一级菜单同时也是二级菜单,不存在多级菜单)
                    BookHearingBeanContent bookHearingBeanContent = new BookHearingBeanContent(
                            bookHearingBean.getId(), bookHearingBean.getMp3(),
                            bookHearingBean.getName(), bookHearingBean.getList(),
                            bookHearingBean.getTag());
                    itemEntities.add(bookHearingBeanContent);
                } else {
                    // 若没有 mp3, 那么解析 list 将其变为二级菜单并放置(当前判定该一级少了这种结构设计,当前解析之后同时将其放入二级菜单)
                    List<BookHearingBean.ListBean> list = bookHearingBean.getList();
                    for (int i1 = 0; i1 < list.size(); i1++) {
                        BookHearingBean.ListBean listBean = list.get(i1);
                        BookHearingBeanContent bookHearingBeanContent = new BookHearingBeanContent(
                                listBean.getId(), listBean.getMp3(), listBean.getName(),
                                listBean.getList(), listBean.getTag());
                        bookHearingBean.addSubItem(bookHearingBeanContent);
                    }
                    itemEntities.add(bookHearingBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final MusicUnitAdapter musicUnitAdapter = new MusicUnitAdapter(itemEntities);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        mUnitRecyclerView.setAdapter(musicUnitAdapter);
        mUnitRecyclerView.setLayoutManager(linearLayoutManager);

        // Expands the first top-level entry so its children show when the menu opens.
        musicUnitAdapter.expand(0);

        // A tap posts Mp3Change with the position and clears the part highlight. It switches track
        // only when the entry at that position in itemEntities is a leaf: it copies the leaf into
        // mInfoBean, refreshes both titles and the part list, stops playback, cancels the timer,
        // closes the menu and starts PlayTask.
        musicUnitAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                unitIndex = -1;
                EventBus.getDefault().post(new Mp3Change(position));
                musicUnitAdapter.notifyDataSetChanged();
                try {
                    MultiItemEntity entity = itemEntities.get(position);
                    if (entity instanceof BookHearingBeanContent) {
                        BookHearingBeanContent musicUnitBean = (BookHearingBeanContent) entity;
                        mInfoBean.setId(musicUnitBean.getId());
                        mInfoBean.setName(musicUnitBean.getName());
                        mInfoBean.setList(musicUnitBean.getList());
                        mInfoBean.setMp3(musicUnitBean.getMp3());
                        mInfoBean.setTag(musicUnitBean.getTag());
                        tv_title.setText(mInfoBean.getName());
                        // The toolbar title shows the new track name too.
                        TextView toolbarTitle = findViewById(R.id.tv_title);
                        toolbarTitle.setText(mInfoBean.getName());
                        initRecyclerView(mInfoBean.getTag());
                        if (mMediaPlayer != null) {
                            // 如果正在播放，则停掉该次播放
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            // 模拟回到初始状态
                            mp3Init = false;
                            // 当计时器正在工作的时候，关闭计时
                            if (isTimerRunning) {
                                // playMusic creates its own timer, so the old one is cancelled
                                // here to keep two tasks from updating the bar.
                                mTimer.cancel();
                                isTimerRunning = false;
                            }
                            // 当前菜单结构变化，所以关闭二级分菜单
                            closeMenu();
                            // 当前播放图片改变
                            tb_play.setChecked(true);
                            // 重新设置数据并且播放
                            new PlayTask().execute();
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the ActionBar's own title and uses the custom tv_title. It shows the cached
     * "BOOK_INFO_NAME", or an empty string when that is null or empty.
     */
    private void initToolBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        TextView title = findViewById(R.id.tv_title);
        ImageView left = findViewById(R.id.tv_left_button);
        ImageView right = findViewById(R.id.iv_right_button);

        String bookInfoName = MyApplication.mCacheManager.getAsString("BOOK_INFO_NAME");
        title.setText(TextUtils.isEmpty(bookInfoName) ? "" : bookInfoName);
        mType_small_text.setText(TextUtils.isEmpty(bookInfoName) ? "" : bookInfoName);

        title.setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    /**
     * Starts playback at pos milliseconds. On mobile data without earlier consent, a remote
     * ("http") source first asks for confirmation. Confirming sets the app-wide isUseMobile flag
     * and runs PlaySeekTask from pos, as local paths do straight away. With no network at all
     * nothing starts, but the bean is still cached below.
     */
    private void play(final int pos) {

        if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
            if (mInfoBean.getMp3().contains("http")) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.isUseMobile = true;
                        new PlaySeekTask(pos).execute();
                    }
                };
                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        tb_play.setChecked(false);
                    }
                };
                dialog(listener, listener2);
            } else {
                new PlaySeekTask(pos).execute();
            }
        } else if (NetWorkUtils.isNetworkConnected(self)) {
            new PlaySeekTask(pos).execute();
        }

        // Caches the current track as a one-element list under "MP3_ACTIVITY_BEAN" every time,
        // whether playback started or not.
        ArrayList<BookHearingBeanContent> list = new ArrayList<>();
        list.add(mInfoBean);
        MyApplication.mCacheManager.put("MP3_ACTIVITY_BEAN", list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left_button: {
                finish();
            }
            break;

            case R.id.iv_right_button: {
                shareBySystem();
            }
            break;

            case R.id.item_imageView_small: {
                // 启动主界面
                startActivity(new Intent(ShowMp3Activity.this, MainActivity.class));
            }
            break;

            // Pause when playing, posting CloseToActivity; otherwise the same network gate as
            // play() but with PlayTask, so playback resumes where the player stopped. This relies
            // on onStart having created mMediaPlayer.
            case R.id.item_tb_play: {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    EventBus.getDefault().post(new CloseToActivity());
                } else {
                    if (NetWorkUtils.isMobileConnected(self) && !MyApplication.isUseMobile) {
                        if (mInfoBean.getMp3().contains("http")) {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MyApplication.isUseMobile = true;
                                    new PlayTask().execute();
                                }
                            };
                            DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    tb_play.setChecked(false);
                                }
                            };
                            dialog(listener, listener2);
                        } else {
                            new PlayTask().execute();
                        }
                    } else if (NetWorkUtils.isNetworkConnected(self)) {
                        new PlayTask().execute();
                    }
                }

                ArrayList<BookHearingBeanContent> list = new ArrayList<>();
                list.add(mInfoBean);
                MyApplication.mCacheManager.put("MP3_ACTIVITY_BEAN", list);
            }
            break;

            case R.id.item_iv_fast: { // 快进和快退
                // Flips between the two speeds and shows 3 seconds as the checked state: 5 becomes
                // 3 (checked), 3 becomes 5 (unchecked).
                gear = gear == 3 ? 5 : 3;
                if (gear == 3) {
                    ((ToggleButton) view).setChecked(true);
                } else {
                    ((ToggleButton) view).setChecked(false);
                }
                Toast.makeText(ShowMp3Activity.this, "速度切换为:" + gear + "秒", Toast.LENGTH_SHORT).show();
            }
            break;

            // Only acts while playing. For example, at 10000 ms with gear 5, it seeks to 15000.
            case R.id.item_iv_next: {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int pos = mMediaPlayer.getCurrentPosition();  // 毫秒为单位
                    pos += gear * 1000;
                    mMediaPlayer.seekTo(pos);
                }
            }
            break;

            case R.id.item_iv_last: {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int pos = mMediaPlayer.getCurrentPosition();  // 毫秒为单位
                    pos -= gear * 1000;
                    // Clamped at the start of the track: at 2000 ms with gear 3, the target is
                    // -1000, which becomes 0.
                    if (pos < 0) {
                        pos = 0;
                    }
                    mMediaPlayer.seekTo(pos);
                }
            }
            break;

            case R.id.item_iv_menu: {
                openMenu();
            }
            break;

            case R.id.btnUnitClose: {
                closeMenu();
            }
            break;
        }
    }

    /**
     * Prepares (if needed) and starts the current track on the main thread, since the tasks call
     * it from onPostExecute. An empty mp3 shows a toast and posts CloseToActivity both normally
     * and as a sticky event, so a subscriber registered later still receives it.
     */
    private void playMusic() {
        String mp3Url = mInfoBean.getMp3();
        // (chinese->url-encoding) if need.
        if (!TextUtils.isEmpty(mp3Url)) {
            Log.d("ShowMp3Activity", mp3Url);

            String formatUrl = mp3Url;
            // Only remote sources are URL-encoded; a local path written in by checkFile is used as
            // is.
            if (mp3Url.contains("http")) {
                formatUrl = UrlUtils.encodeUrlWithChinese(mp3Url);
            }

            try {
                // Stops the old timer before a new one is created below, so only one task updates
                // the seek bar.
                if (isTimerRunning) {
                    mTimer.cancel();
                    isTimerRunning = false;
                }

                // When the source is already prepared, this block is skipped and start() resumes a
                // paused player from its current position.
                if (!mp3Init) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(formatUrl);
                    mMediaPlayer.prepare();
                    mMediaPlayer.setLooping(true); // 循环播放
                    mp3Init = true;
                    isPlayed = true;

                    skbMusic.setMax(mMediaPlayer.getDuration());

                    int musicTime = mMediaPlayer.getDuration() / 1000;
                    String minutes = "" + musicTime / 60;
                    String seconds = "" + musicTime % 60;
                    if (seconds.length() == 1) {
                        seconds = "0" + seconds;
                    }
                    String show = minutes + ":" + seconds;
                    txtAlltime.setText(show);
                }
                // Any failure in stop, reset, setDataSource, prepare or start falls to the catch
                // below, which posts the same close events as an empty source.
                mMediaPlayer.start();

                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        isTimerRunning = true;

                        if (!isChanging) {
                            skbMusic.setProgress(mMediaPlayer.getCurrentPosition());
                            handler.post(runnableUi);
                        }
                    }
                };
                mTimer.schedule(mTimerTask, 0, 10);
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new CloseToActivity());
                EventBus.getDefault().postSticky(new CloseToActivity());
            }
        } else {
            Toast.makeText(ShowMp3Activity.this, "网络文件不可用", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new CloseToActivity());
            EventBus.getDefault().postSticky(new CloseToActivity());
        }
    }

    /**
     * Dragging suspends timer updates through isChanging; on release the player seeks to the bar's
     * progress, which is in milliseconds because the max is the duration.
     */
    SeekBar.OnSeekBarChangeListener sChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 滑动完成后，音乐从滑动位置开始播放
            mMediaPlayer.seekTo(seekBar.getProgress());
            isChanging = false;

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 开始滑动后，等待数据更新的时间内，画面停留在开始滑动的位置
            isChanging = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Runs on the main thread through handler. The label changes only while playing, so it stays
     * frozen while paused.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // 更新界面
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int musicTime = mMediaPlayer.getCurrentPosition() / 1000;
                String minutes = "" + musicTime / 60;
                String seconds = "" + musicTime % 60;
                if (seconds.length() == 1) {
                    seconds = "0" + seconds;
                }
                String show = minutes + ":" + seconds;
                txtCurrtime.setText(show);

            }
        }
    };

    /**
     * Cancels the UI timer only; the static player is not released, so audio goes on after the
     * screen closes and can be reattached through "FAST_LUNCH".
     */
    @Override
    protected void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mMediaPlayer != null) {
            super.onDestroy();
        }
    }


    /**
     * Shows the unit menu overlay and plays a translate animation on relMenu; closeMenu hides it
     * and uses the same offset with the opposite sign.
     */
    private void openMenu() {
        relUnitmenu.setVisibility(View.VISIBLE);

        TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, 458);
        relMenu.startAnimation(tAnim);
    }

    private void closeMenu() {
        relUnitmenu.setVisibility(View.GONE);

        TranslateAnimation tAnim = new TranslateAnimation(0, 0, 0, -458);
        relMenu.startAnimation(tAnim);
    }

    /**
     * Blocking network call, so it is only used from doInBackground. Only HTTP 200 gives true; any
     * other code, a malformed URL or an I/O error gives false.
     */
    public boolean checkURL(String url) {
        boolean value = false;
        try {
            URL m_url = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) m_url.openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                value = false;
            } else {
                value = true;
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Looks for a downloaded copy named after the text following the last '/' of the mp3 value
     * ("…/a/b.mp3" gives "b.mp3") in the app's external "Download" files directory. If the file
     * exists, it rewrites mInfoBean's mp3 to the local path, so playMusic then plays the file
     * without URL encoding.
     */
    private boolean checkFile() {
        boolean rev = false;
        String title = mInfoBean.getMp3().substring(mInfoBean.getMp3().lastIndexOf("/") + 1);
        File filesDir = getExternalFilesDir("Download");
        String path = filesDir + File.separator + title;
        File file = new File(filesDir + File.separator + title);
        Log.d("HearingInfoActivity", filesDir + File.separator + title);
        if (file.exists()) {
            mInfoBean.setMp3(path);
            rev = true;
        }

        return rev;
    }

    /**
     * Static accessors let other classes read the current track and playing state without an
     * instance; isPlaying is false when no player exists yet.
     */
    public static BookHearingBeanContent getMp3InfoBean() {
        return mInfoBean;
    }

    public static boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Cleared after onStart has already checked it, which is what limits onStart's rebuild to
        // the first start.
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isPause = true;
    }

    /**
     * Not cancelable, so the user must choose: the positive button runs listener (continue on
     * mobile data), the negative one runs listener2 (reset the play toggle).
     */
    protected void dialog(DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(self);
        builder.setTitle("流量使用提示");
        builder.setMessage("当前网络无Wi-Fi,继续播放会被运营商收取流量费用");
        builder.setCancelable(false);
        builder.setPositiveButton("继续播放", listener);
        builder.setNegativeButton("取消", listener2);
        builder.create().show();
    }

    /**
     * 播放/暂停切换，不做流量提示
     */
    private void playMusicClick() {
        // Same pause/resume and bean caching as the item_tb_play branch, with no network checks
        // before PlayTask.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            EventBus.getDefault().post(new CloseToActivity());
        } else {
            new PlayTask().execute();
        }

        ArrayList<BookHearingBeanContent> list = new ArrayList<>();
        list.add(mInfoBean);
        MyApplication.mCacheManager.put("MP3_ACTIVITY_BEAN", list);
    }

    /**
     * 实际播放Music
     */
    class PlayTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * With a prepared source there is nothing to check and it returns true. Otherwise a local
         * copy wins, and checkFile switches mInfoBean to it. Only when no local copy exists is the
         * encoded URL checked for an HTTP 200.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean rev = true;
            if (!mp3Init) {
                String mp3Url = mInfoBean.getMp3();
                String formatUrl = UrlUtils.encodeUrlWithChinese(mp3Url);
                if (checkFile()) {
                    return true;
                } else {
                    rev = checkURL(formatUrl);
                }
            }
            return rev;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                playMusic();
                EventBus.getDefault().post(new FastToActivity());
            } else {
                tb_play.setChecked(false);
                Toast.makeText(ShowMp3Activity.this, "网络文件不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 实际播放第n秒Music
     */
    class PlaySeekTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Start offset in milliseconds, applied after playMusic has prepared the source.
         */
        private int pos = 0;

        public PlaySeekTask(int pos) {
            this.pos = pos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean rev = true;
            if (!mp3Init) {
                String mp3Url = mInfoBean.getMp3();
                String formatUrl = UrlUtils.encodeUrlWithChinese(mp3Url);
                if (checkFile()) {
                    return true;
                } else {
                    rev = checkURL(formatUrl);
                }
            }
            return rev;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                playMusic();
                EventBus.getDefault().post(new FastToActivity());
                // playMusic has just set the bar's max to the duration, so the offset is clamped
                // to it: pos 200000 with a 180000 ms track seeks to 180000.
                int seekTime = pos > skbMusic.getMax() ? skbMusic.getMax() : pos;
                mMediaPlayer.seekTo(seekTime);
            } else {
                tb_play.setChecked(false);
                Toast.makeText(ShowMp3Activity.this, "网络文件不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
