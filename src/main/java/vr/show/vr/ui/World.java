/*
 * Renders a head-tracked stereo video browser and player: a six-tile home screen, an online
 * catalog carousel, a local-video carousel, a detail panel and a playback screen. Each frame,
 * onPreFrame runs at most one queued GL task and stores the head pose; draw() then renders the
 * screen chosen by viewIndex for each eye, and every gaze target writes a focus flag. onConfirm
 * and onBackPressed, called from outside, read those flags to switch screens, send requests or
 * drive the players. Network callbacks share videoList, refreshList and queue with the GL thread,
 * and video reaches the screen through one SurfaceTexture fed by either player.
 */
package vr.show.vr.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Media;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.brisato.lib.vr.HeadInfo;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRViewPort;
import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.StereoRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.media.MediaPlayer;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.data.Video;
import vr.show.data.VideoData;
import vr.show.data.VideoEntity;
import vr.show.utils.LogUtil;
import vr.show.vr.model.Anchor;
import vr.show.vr.model.PlayerModel;
import vr.show.vr.model.TextureBall;
import vr.show.vr.model.TextureRect;
import vr.show.vr.utils.LocalImageLoader;
import vr.show.vr.utils.MatrixState;
import vr.show.vr.utils.TextureUtil;
import vr.show.vr.utils.Utils;

/**
 * Takes three kinds of callback: media scan results from MediaManager, new video frames from the
 * playback SurfaceTexture, and ApiCenter replies for the layout, catalog page and video link
 * requests, all handled further down.
 */
public class World extends BrisatoVRView implements MediaManager.OnMediaScanListener,
        SurfaceTexture.OnFrameAvailableListener, ApiCallback {

    private static final float CAMERA_Z = 0.01f;
    /**
     * Values of currentDecodeMode: hardware drives mediaPlayer (IjkMediaPlayer), software drives
     * mediaPlayerVlc (libVLC). The same numbers index the two decoder buttons, which drawMenu
     * tests into focusMenuFlags 6 and 7, so slot 6 + mode selects that mode.
     */
    private static final int DECODE_MODE_HARDWARE = 0;
    private static final int DECODE_MODE_SOFTWARE = 1;
    private static final float PITCH_LIMIT = 0.08f;
    /**
     * Values of currentMode. The same numbers index the mode icons and focusMenuFlags 0 to 5, so
     * menu icon i selects mode i. Modes 0 and 1 draw onto a flat 32 x 18 screen, the others onto
     * the 360 or 180 sphere models. playVideo maps its format argument onto them, for example 16
     * to PLAY_MODE_180_3D.
     */
    public static final int PLAY_MODE_2D = 0;
    public static final int PLAY_MODE_3D = 1;
    public static final int PLAY_MODE_360_2D = 2;
    public static final int PLAY_MODE_360_3D = 3;
    public static final int PLAY_MODE_180_2D = 4;
    public static final int PLAY_MODE_180_3D = 5;
    /**
     * Values of viewIndex, which draw(), onConfirm and onBackPressed all switch on. viewIndex1
     * keeps the list screen a playback came from, so back from VIEW_VIDEO_PLAY returns to the
     * catalog list or the local list.
     */
    private static final int VIEW_MAIN = 0;
    private static final int VIEW_LIST = 1;
    private static final int VIEW_VIDEO_PLAY = 2;
    private static final int VIEW_VIDEO_LOCAL = 3;
    private static final int VIEW_VIDEO_DETAIL = 4;
    private static final float YAW_LIMIT = 0.08f;

    /**
     * Gaze cursor drawn one unit ahead of each eye; draw() shows it on the list screen always and
     * elsewhere only under the conditions spelled out there.
     */
    private Anchor anchor;
    /**
     * Head angles in radians copied from headAngle when the sphere-mode control panel opens.
     * draw360VideoBtnView rotates every panel element by them, so the panel stays where the user
     * was looking instead of following the head.
     */
    private float angleX;
    private float angleY;
    private int backTextureId;
    private int backTextureId_on;
    private TextureRect bgRect;
    private int bgTextureId;
    /**
     * Brightness step shown as lit blocks out of six in both control bars. The system value maps
     * to it as value / 42, e.g. 200 gives 4, and the brightness buttons send brightIndex * 42 back
     * to the activity, e.g. 4 gives 168.
     */
    private int brightIndex;
    private int brightnessDownTextureId;
    private int brightnessDownTextureId_on;
    private int brightnessUpTextureId;
    private int brightnessUpTextureId_on;
    /**
     * Current position rendered as text, rebuilt at most every 800 ms by doRefreshMediaCache; the
     * control bars upload it as a new texture on every drawn frame.
     */
    private Bitmap cacheMediaTimeBmp;
    private CataLogData cataLogData;
    private TextureRect colorBlockRect;
    private int colorBlockTextureId;
    private int colorBlockWhiteTextureId;
    private int currentFocused;
    /**
     * When non-null, its path is the key under which saveModeAndPlay stores the chosen play mode
     * and from which the next-video branch reads it back; otherwise dataSource is the key.
     */
    private VideoEntity currentVideo;
    /**
     * Single URL or file path for the player: used for type 0 or 1 by the hardware player and
     * always by the software player. Also the fallback key for saved play modes.
     */
    private String dataSource;
    /**
     * Piece durations for segmented playback (type 2), paired by index with urls. onSuccess fills
     * it from the server's piece times divided by 1000.
     */
    private int[] duration;
    private TextureRect durationRect;
    private int id_adImage;
    private int id_decode_title;
    private int id_mode_title;
    private int id_no_data;
    private int id_progress_blue;
    private int id_progress_grey;
    private int id_rect_trans;
    private int id_sence;
    private int id_senceLeft;
    private int id_senceRight;
    private int id_timepoint;
    private int id_txt_back_focused;
    private int id_txt_back_normal;
    private int id_txt_replay_focused;
    private int id_txt_replay_normal;
    private int id_videoDefault;
    private int id_videoDisable;
    private int id_video_loadingbase;
    private int id_video_loadingon;
    private boolean isDeleteVideo;
    /**
     * Set by the hardware player's error listener on MEDIA_ERROR_UNKNOWN. It hides the video,
     * shows the cannot-play overlay and keeps the control bar up; playVideo and resetMediaPlayer
     * clear it.
     */
    private boolean isDrawErrorView;
    /**
     * While true the playback screen shows the mode and decoder menu instead of the video, and
     * onConfirm acts on focusMenuFlags instead of the player controls.
     */
    private boolean isDrawMenu;
    /**
     * Set together with isDrawMenu whenever the menu opens from a control bar; onBackPressed and
     * startPlay check it to resume the paused player when the menu closes.
     */
    private boolean isDrawMenuDecode;
    private boolean isDrawVideoBtnView;
    /**
     * Raised on the GL thread once all detail textures for videoEntity are built; until then
     * drawVideoDetail shows the spinner. Cleared when leaving the detail screen.
     */
    private boolean isDrawVideoDetail;
    /**
     * Set by the player callbacks once the media is prepared, or on any libVLC event, while the
     * playback screen is showing; the video and the finished view are drawn only after it.
     */
    private boolean isDrawVideoView;
    /**
     * When true, playback was started from outside the browsing screens: back only closes the menu
     * or finishes the activity, and VideoLinkAction replies are ignored by onSuccess.
     */
    public boolean isFromExternal;
    /**
     * Gaze focus on the detail screen's back and play buttons, rewritten every frame by
     * drawVideoDetail and read by onConfirm.
     */
    private boolean isVideoBack;
    private boolean isVideoPlay;
    /**
     * Carousel angle in degrees. Page i is rotated by listPageRotate - 30 * i, so at rest, with
     * listPageRotate = 30 * pageIndex, the current page faces straight ahead and its neighbours
     * turn away by 30 degrees.
     */
    public float listPageRotate;
    private TextureRect mRecommendRect;
    private int mRecommendTextureId;
    /**
     * Receives decoded frames into the external texture textureId_videoId. Kept across videos
     * while the player screen stays open; onBackPressed drops it so the next drawVideoPlayScene
     * makes a new one.
     */
    private SurfaceTexture mSurface;
    /**
     * Catalog tab label textures, plain and highlighted (for the selected tab). homeData replaces
     * both with zero-filled arrays sized to titles, and drawVideoList builds any entry still 0.
     */
    private int[] mTextureTitleIds = new int[6];
    private int[] mTextureTitleIds1 = new int[6];
    /**
     * Page count reported by the server for the current catalog; goRight asks for another server
     * page only while page is below it.
     */
    private int maxPage;
    /**
     * Player for DECODE_MODE_HARDWARE. Created on the GL thread the first time drawVideoPlayScene
     * sets up playback, reused for later sources, and released and nulled when leaving the
     * playback screen.
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * Player for DECODE_MODE_SOFTWARE. Created lazily like mediaPlayer, but leaving playback only
     * stops it, so the same instance is reused for the next video.
     */
    private MediaPlayer mediaPlayerVlc;
    private int menuTextureId;
    private int menuTextureId_on;
    /**
     * Module of the open home tab, sent with every catalog page request.
     */
    private int moduleId;
    private TextureRect norect;
    /**
     * Number of six-item pages in the list being drawn: (size - 1) / 6 + 1, e.g. 13 items give 3
     * pages. Recomputed every frame by the list draw methods and read by goRight to stop at the
     * last page.
     */
    private int pageCount;
    private int pauseTextureId;
    private int pauseTextureId_on;
    private int playTextureId;
    private int playTextureId_on;
    /**
     * Screen models: playerModel draws the flat screen, playerModel360 and playerModel180 the
     * spheres for the 360 and 180 modes.
     */
    private PlayerModel playerModel;
    private PlayerModel playerModel180;
    private PlayerModel playerModel360;
    private PlayerModel playerModelFullDome;
    private TextureRect rect;
    /**
     * True while catalog data is awaited; the list screens then draw the spinner instead of the
     * grid. Raised by homeData, getTypeData and the local-list entry, lowered by every success or
     * failure path.
     */
    private boolean refreshList;
    /**
     * Depth offsets of the focus animation: scale1 moves the item that gained focus toward the
     * viewer, scale2 brings the item that lost it back. Each grows linearly from 0 to its cap, 0.4
     * on the home screen and 1 on list pages.
     */
    private float scale1, scale2;
    private int sceneClose;
    private int sceneLight;
    private boolean senceMovieDarkBitmapOk;
    /**
     * Sphere modes only: whether the floating control panel is shown. Toggled by onConfirm and
     * forced off when the video finishes, so the replay button can take the confirm.
     */
    private boolean showControlView;
    /**
     * Catalog id of the list on screen. onSuccess accepts a catalog reply only when its id equals
     * sid, so a late reply for a previous tab is dropped.
     */
    private int sid;
    private long startTime1, startTime2;
    /**
     * Surface wrapping mSurface; both players are given it as their output.
     */
    private Surface surface;
    private TextureBall textureBall;
    private int textureId_videoDuration;
    private int textureId_videoTotal;
    private TextureRect textureRect;
    /**
     * Source kind for the hardware player: 0 or 1 use dataSource, 2 uses urls with duration. Set
     * before each playVideo call.
     */
    private int type;
    private String[] urls;
    private TextureRect videoActorRect;
    private int videoActorTextureIid;
    private int videoBackDefaultTextureId;
    private TextureRect videoBackRect;
    private int videoBackTextureId;
    private TextureRect videoBtnRect;
    private VideoData videoData;
    private TextureRect videoDetailRect;
    private int videoDetailTextureId;
    private TextureRect videoDirectorRect;
    private int videoDirectorTextureId;
    /**
     * Horizontal distance from the progress bar's centre to the gaze point, set by getLookingSkew
     * while the bar has focus. It places the enlarged marker and, in onConfirm, becomes the seek
     * position.
     */
    private float videoDuration_skew;
    private VideoEntity videoEntity;
    private boolean videoInitOk;
    /**
     * Flat modes: when true, draw() uses the camera without the eye view, so the screen stays
     * fixed in front of the eyes; the backdrop, controls and cursor are skipped, and the next
     * confirm unlocks.
     */
    private boolean videoLock;
    private int videoPlayDefaultTextureId;
    private TextureRect videoPlayRect;
    /**
     * Cinema background texture, shown on the detail screen's sphere and on the playback sphere
     * while the menu is closed.
     */
    private int videoPlaySceneId;
    private int videoPlayTextureId;
    private TextureRect videoSizeRect;
    private int videoSizeTextureId;
    private TextureRect videoThumbnailRect;
    private int videoThumbnailTextureId;
    private TextureRect videoTitleRect;
    private int videoTitleTextureId;
    private int video_backId;
    private int video_backId_on;
    private int video_left_id;
    private int video_left_id_on;
    private int video_right_id;
    private int video_right_id_on;
    private List<Video> videos;
    /**
     * Screen a playback returns to on back: VIEW_LIST for catalog videos, VIEW_VIDEO_LOCAL for
     * local files.
     */
    public int viewIndex1;
    private int volumeDownTextureId;
    private int volumeDownTextureId_on;
    /**
     * Volume step 0 to 8, shown as lit blocks out of six. setStreamVolume turns it into a stream
     * volume, and drawVideoPlayScene derives it back from the current volume on each setup.
     */
    private int volumeIndex;
    private int volumeUpTextureId;
    private int volumeUpTextureId_on;
    /**
     * Depth of the home tiles, catalog tabs, detail panel and playback menu.
     */
    private float iconDistance = -4.0f;
    private int imageLength = 6;
    private TextureRect[] mImageRectArray = new TextureRect[imageLength];
    private TextureRect[] mImageRectFocusedArray = new TextureRect[imageLength];
    private TextureRect[] mLabelArray = new TextureRect[imageLength];
    private int[] mTextureIds = new int[imageLength];
    private int[] mFocusedBgTextureIds = new int[imageLength];
    private int[] mLabelTextureIds = new int[imageLength];
    private int outAnimPosition = -1;
    private int inAnimPosition = -1;
    /**
     * Duration in ms of the home tile pop-out; list pages use animTime for their pop-out and
     * animListTime for sliding.
     */
    private float scaleAnimTime = 150;
    private int viewIndex = VIEW_MAIN;
    private boolean[] focusFirstView = new boolean[imageLength];
    /**
     * Tile sizes: width x height for tiles 0, 2 and 3, width2 x height2 (twice as wide) for tile
     * 1, and width1 x height1 for the half-height tiles 4 and 5.
     */
    private float width = 0.9766667f;
    private float height = 1.2833333f;
    private float width1 = 0.8433333f;
    private float height1 = 0.65000004f;
    private float width2 = 1.6866666f;
    private float height2 = height;
    private float locationX = 0.2f;
    private float locationY = 1.3f;
    /**
     * Yaw in degrees of each home tile around the viewer; positive turns to the left, so tile 0 is
     * leftmost. Tiles 4 and 5 share -36 and are stacked by location.
     */
    private float[] rotate = new float[]{33, 13, -7, -22, -36, -36};
    /**
     * Offsets applied after the rotation. Tiles 4 and 5 move up and down by (1.2833333 - 0.65) / 2
     * = 0.3166667, so together they fill one full-height column.
     */
    private float[][] location = new float[][]{
            {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, (height - height1) / 2}, {0, -(height - height1) / 2}};
    /**
     * Positions of the six catalog tab labels, 0.6 apart along y = 1.3 at depth iconDistance.
     */
    private float[][] location1 = new float[][]{
            {-1.5f, locationY}, {-0.9f, locationY}, {-0.3f, locationY}, {0.3f, locationY}, {0.9f, locationY}, {1.5f, locationY}};
    private float[] rotate1 = new float[]{23, 15, 7, -1, -9, -17};
    private float[][] sizes = new float[][]{{width, height}, {width2, height2}, {width, height}, {width, height}, {width1, height1}, {width1, height1}};
    /**
     * Gaze focus on the list screens' floor buttons: 0 back, 1 previous page, 2 next page.
     */
    private boolean[] focusListView = new boolean[10];
    private boolean[] focusTitleView = new boolean[imageLength];
    private int[] mLabelListTextureIds = new int[imageLength];
    public float unitLength = 2.0f;
    public boolean showAnim = false;
    public long animStartTime = 0;
    /**
     * Duration in ms of the page slide started by goLeft and goRight.
     */
    public float animListTime = 500;
    public float animTime = 150;
    public long loadStartTime = 0;
    public long initStartTime = 0;
    public boolean pageIndexDec = false;
    public float eyeOffsetX = 0;
    public float firstPageTranslateX = 12.6f;
    /**
     * Carousel shift along x; page i sits at 5.5 * i - listPageTranslateX, so at rest (5.5 *
     * pageIndex) the current page is centred.
     */
    public float listPageTranslateX = 0;
    public float pageTranslateZ = 3f;
    public float[] animX = new float[8];
    public float[] animZ = new float[8];
    /**
     * Current six-item page in the list screens; goLeft and goRight move it one step and start the
     * slide.
     */
    public int pageIndex = 0;
    public float spaceLength = 0.5f;
    protected boolean senceBitmapOk = false;
    /**
     * Set when the gaze lands on any drawn list page panel; onConfirm then allows paging by head
     * yaw alone.
     */
    private boolean isLooking = false;
    /**
     * Grid cell size 3.2 x 2.6 with a 0.2 gap, so cells are 3.4 apart across and 2.8 apart down.
     */
    private float gridSpace = 0.2f;
    private float gridWidth = 3.2f;
    private float gridHeight = 2.6f;
    private int lastViewIndex = VIEW_MAIN;
    /**
     * Index into the drawn list of the cell under the gaze on the current page. Reset to -1 in
     * onPreFrame, so it holds a value only if the frame just drawn found a cell.
     */
    private int viewPositon = -1;
    /**
     * Selected catalog tab, drawn with the highlighted label and passed to getTypeData when more
     * pages are needed.
     */
    private int viewTitlePositon = 0;
    private int currentKind = -1;
    boolean isDeleteBk = false;
    /**
     * While true, onConfirm ignores the page left and right actions.
     */
    boolean isDownloadBk = false;
    /**
     * Three threads that fetch thumbnails off the GL thread; they only set flags, and the draw
     * loop builds the textures.
     */
    ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(3);
    /**
     * True until tile 1's cover image from the layout has been uploaded; while true, drawMainScene
     * keeps requesting it.
     */
    private boolean isList = true;
    /**
     * Gaze focus on playback controls, rewritten by the drawing methods: 0 volume down, 1 volume
     * up, 2 brightness down, 3 brightness up, 4 menu, 5 back (also the home exit button), 6 play
     * or pause, 8 progress bar, 11 gaze inside the flat-mode control band.
     */
    private boolean[] focusVideoView = new boolean[13];
    /**
     * Index 1 is the replay button's gaze focus, set by drawViewReplay and cleared once used.
     */
    private boolean[] focusViewReplay = new boolean[2];
    /**
     * Depth of the flat-mode screen and its control bar.
     */
    private float videoIconDistance = -27.5f;
    /**
     * Depth of list pages, spinner, replay button and the sphere-mode control panel.
     */
    private float baseDistance = 10.0f;
    /**
     * Radius of the playback spheres in the 180 and 360 modes.
     */
    private float ballRadius1 = 100;
    private float videoBtnSize = 1.62f;
    private float colorBlockWidth = 0.36f;
    private float colorBlockHeight = 0.54f;
    /**
     * External texture receiving video frames; -1 means drawVideoPlayScene must create one.
     * onBackPressed resets it together with mSurface.
     */
    private int textureId_videoId = -1;
    public int currentMode = 0;
    private int currentDecodeMode = DECODE_MODE_HARDWARE;
    /**
     * Set when playback reaches its end without looping; the screen then shows the replay button,
     * and play or replay restarts from the beginning.
     */
    protected boolean videoFinish = false;
    /**
     * Mode icon textures, plain and highlighted, one per play mode, filled from the resource
     * arrays in init.
     */
    private int[] id_mode_ic = new int[6];
    private int[] id_mode_ic_on = new int[6];
    private int[] id_decode_ic = new int[2];
    private int[] id_decode_ic_on = new int[2];
    /**
     * Time of the last refresh in doRefreshMediaCache, for its 800 ms throttle.
     */
    private long lastUptPosMills = 0;
    /**
     * Cached position and duration in ms. The total is 0 until the player reports its duration,
     * and the position is clamped to it.
     */
    private int cacheMediaCurPos = 0;
    private int cacheMediaTotalPos = 0;
    private String cacheMediaTimeTxt = "00:00";
    private boolean isMediaPlaying = false;
    /**
     * Whether playback restarts at its end; each playVideo and resetMediaPlayer turns it off.
     */
    private boolean isPlayLoop = false;
    /**
     * Catalog items of the open tab in server order; grid cell j shows item j. Filled from network
     * callbacks and drawn on the GL thread, so additions, clears and drawing synchronize on the
     * list itself.
     */
    private List<VideoEntity> videoList = new ArrayList<VideoEntity>();
    /**
     * Keeps the stop loop in runnable alive; onPause clears it and onResume sets it again.
     */
    private boolean threadFlag = true;
    private boolean isCheached = false;

    /**
     * Every 100 ms, while not on the playback screen, stops whichever player is playing. Started by
     * the constructor and again by onResume after a pause; the loop ends once onPause clears
     * threadFlag.
     */
    Runnable runnable = new Runnable() {

        public void run() {
            while (threadFlag) {
                if (viewIndex != VIEW_VIDEO_PLAY) {
                    try {
                        // Errors from stopping the hardware player are swallowed so the loop keeps
                        // polling.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                    } catch (Exception e) {
                    }
                    if (mediaPlayerVlc != null && mediaPlayerVlc.isPlaying()) {
                        mediaPlayerVlc.stop();
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the thread that created the view. Message 1 comes from a local thumbnail task in
     * drawLocalList: flagging the Video lets the next frame build its texture on the GL thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Video video = (Video) msg.obj;
                    video.setGetBitmap(true);
                    break;
                case 2:
                    isDeleteVideo = false;
                    Video video1 = (Video) msg.obj;
                    List<Video> temp = new ArrayList<Video>();
                    temp.add(video1);
                    videoList.removeAll(temp);
                    if (videoList.size() < 1) {
                    }
                    if (videoList.size() % 6 == 0) {
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Euler angles from the head tracker, refreshed each frame. Index 0 is used as rotation about
     * x and index 1 about y, in radians: onConfirm pages by headAngle[1], and the sphere-mode
     * panel is anchored with both.
     */
    private float[] headAngle = new float[4];
    private int currentPosition = -1;
    /**
     * Gaze focus on menu items: 0 to 5 play modes, 6 and 7 decoders, 8 back.
     */
    private boolean[] focusMenuFlags = new boolean[9];
    private int currentPage = 1;
    /**
     * 1-based server page of the catalog. Each page brings pageSize items, which is three six-item
     * carousel pages.
     */
    private int page = 1;
    private int pageSize = 18;
    /**
     * Only onPreFrame runs these, on the GL thread and one per frame; producers on other threads
     * add under the same lock.
     */
    LinkedList<Runnable> queue = new LinkedList<Runnable>();//事件队列
    private ContentObserver mBrightnessObserver;
    /**
     * Catalogs of the open home module, one tab label each.
     */
    private List<CataLogData> titles = new ArrayList<CataLogData>();
    private List<CataLogData> cataLogDatas = new ArrayList<CataLogData>();
    /**
     * Home layout from the vr/AppLayoutAction reply; entry i feeds home tile i and homeData(i).
     */
    private List<LayoutTabData> tabInfos = new ArrayList<LayoutTabData>();
    /**
     * Local videos found by the last getVideoList call.
     */
    List<Video> list = new ArrayList<Video>();
    private Context mContext;
    private LibVLC libVLC;
    private AudioManager mAudioManager;
    private MediaManager mediaManager;
    private LocalImageLoader imageLoader;
    private float[] camera;
    /**
     * Head rotation from the tracker, used by the hit tests; modelView is their scratch product of
     * headView and the model matrix.
     */
    private float[] headView;
    private float[] modelView;
    private float[] cameraView;
    private MyStereoRenderer mRenderer;

    /**
     * Fetches server page page of the catalog at position in cataLogDatas with an xUtils GET and
     * appends the converted items to videoList. refreshList is raised first so the list shows the
     * spinner; success and error both lower it, and maxPage is updated from the reply so goRight
     * knows when to stop. Called for page 1 when a tab is chosen and for later pages from goRight.
     */
    private void getTypeData(int position) {
        refreshList = true;
        if (cataLogDatas.size() != 0 && cataLogDatas != null) {
            // sid follows the chosen tab, so onSuccess drops ApiCenter replies still arriving for
            // the previous one.
            sid = cataLogDatas.get(position).getSid();
            RequestParams request = new RequestParams("http://media-api.example:8080/VRShow/vr/CatalogListAction");
            request.addBodyParameter("module", moduleId + "");
            request.addBodyParameter("catalog", sid + "");
            request.addBodyParameter("pageNum", page + "");
            request.addBodyParameter("pageSize", pageSize + "");
            request.addBodyParameter("model", "vr");
            request.addBodyParameter("path", "vr/CatalogListAction");
            request.addBodyParameter("version", ApiConstant.VERSION);
            x.http().get(request, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    CataLogData cataLogData = ApiResponse.getModuleCataLogData(s);
                    if (cataLogData != null) {
                        SubData subData = cataLogData.getSubData();
                        // Server page count; goRight stops requesting once page reaches it.
                        maxPage = subData.getPageCount();
                        List<SubItemData> subItemDatas = subData.getList();
                        if (subItemDatas.size() != 0 && subItemDatas != null) {
                            for (SubItemData item : subItemDatas) {
                                VideoEntity videoEntity = Utils.fromSubListItemToVideo(item);

                                // Locked because the GL thread iterates the list while drawing.
                                synchronized (videoList) {
                                    videoList.add(videoEntity);
                                }
                            }
                            refreshList = false;
                        } else {
                            refreshList = false;
                        }
                    } else {
                        refreshList = false;
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    refreshList = false;
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Opens home tab position: empties titles and videoList, records the module and its first
     * catalog's id, copies the module's catalogs into titles and resets the title textures, then
     * asks ApiCenter for page 1. The reply reaches onSuccess, which appends to videoList only
     * while its catalog id still equals sid.
     */
    private void homeData(int position) {
        refreshList = true;
        titles.clear();
        synchronized (videoList) {
            videoList.clear();
        }

        moduleId = tabInfos.get(position).getModule();
        sid = tabInfos.get(position).getCatalog().get(0).getSid();
        if (tabInfos != null) {
            cataLogDatas = tabInfos.get(position).getCatalog();

            if (cataLogDatas.size() != 0 && cataLogDatas != null) {
                for (CataLogData cataLogData : cataLogDatas) {
                    cataLogData.setTitle(cataLogData.getTitle());
                    titles.add(cataLogData);
                }
                // Zero-filled, so drawVideoList builds a label texture for every new title on its
                // next pass.
                mTextureTitleIds = new int[titles.size()];
                mTextureTitleIds1 = new int[titles.size()];
            }
        }
        ApiCenter.getInstance().send(new ApiConstant.ApiModuleCatalogParam(moduleId, sid, page, pageSize, "vr"));
    }

    /**
     * Builds the observer that keeps brightIndex in step with brightness changed outside this
     * view. Its Handler is bound to the constructing thread, so onChange runs there. The system
     * value, 0 to 255, is divided by 42: 255 gives 6, 100 gives 2.
     */
    private ContentObserver setBrightnessObserver() {
        return new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                try {
                    int brightness = Settings.System.getInt(

                            mContext.getContentResolver(),

                            Settings.System.SCREEN_BRIGHTNESS);
                    brightIndex = brightness / 42;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Creates the objects shared by playback, hooks brightness changes and media scans, configures
     * the GL surface and installs the stereo renderer, then requests the home layout and starts
     * the stop loop. GL resources are built later, by init() when the surface is created, so
     * nothing here touches GL.
     */
    public World(final Context context) {
        super(context);
        mContext = context;
        // One LibVLC instance, also used to grab local video thumbnails in drawLocalList.
        libVLC = new LibVLC();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mBrightnessObserver = setBrightnessObserver();

        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
                mBrightnessObserver);
        mediaManager = MediaManager.getInstance(context);
        imageLoader = LocalImageLoader.getInstance();
        imageLoader.init(mContext);
        mediaManager.setMediaListener(this);

        camera = new float[16];
        headView = new float[16];
        modelView = new float[16];
        cameraView = new float[16];

        // GLSurfaceView needs the client version and the config chooser set before setRenderer.
        setEGLContextClientVersion(2);
        setDistortionEnable(true);
        setOptMode(false);
        setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {

            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // Asks for one config with 8-bit colour channels, 8-bit depth, no stencil and
                // 4-sample multisampling.
                EGLConfig[] configs = new EGLConfig[1];
                int[] result = new int[1];
                int[] attributes = new int[]{
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                        EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                        EGL10.EGL_RED_SIZE, 8,
                        EGL10.EGL_GREEN_SIZE, 8,
                        EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_DEPTH_SIZE, 8,
                        EGL10.EGL_SAMPLE_BUFFERS, 1,
                        EGL10.EGL_SAMPLES, 4,  // 4x MSAA
                        EGL10.EGL_STENCIL_SIZE, 0,
                        EGL10.EGL_NONE};
                // eglChooseConfig fills at most one config. With no match, the query is repeated
                // without multisampling.
                egl.eglChooseConfig(display, attributes, configs, 1, result);
                if (result[0] == 0) {
                    attributes[13] = 0; // EGL_SAMPLE_BUFFERS
                    attributes[15] = 0; // EGL_SAMPLES
                    egl.eglChooseConfig(display, attributes, configs, 1, result);
                }
                return configs[0];
            }
        });
        mRenderer = new MyStereoRenderer();
        setRenderer(mRenderer);
        // Continuous rendering keeps gaze focus, animations and the spinner moving without input
        // events.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        // The reply is handled in onSuccess and fills tabInfos for the home tiles and homeData.
        ApiCenter.getInstance().send(new ApiConstant.ApiLayoutParam("vr"));
        // Stop loop: stops any player left playing while another screen is shown.
        new Thread(runnable).start();
    }

    /**
     * Adapts the stereo callbacks to this view: the pre-frame step prepares GL state and the head
     * pose, each eye is drawn by draw(), and surface creation builds every GL resource through
     * init().
     */
    private class MyStereoRenderer implements StereoRenderer {
        /**
         * Depth range of the frustum set in onSurfaceChanged.
         */
        private final static float Z_NEAR = 1f;
        private final static float Z_FAR = 100.0f;

        public MyStereoRenderer() {

        }


        long lastDrawtime = 0;
        long currentTime2 = 0;
        long lastPrintTime = 0;

        /**
         * Clears the buffers, enables depth testing and the blend state, runs at most one queued
         * GL task, logs the frame rate at most once a second, stores the head pose and resets
         * viewPositon, so only this frame's grid hit tests can set it.
         */
        @Override
        public void onPreFrame(HeadInfo headInfo) {
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(3042);
            GLES20.glBlendFunc(770, 771);
            // one queued texture update per frame
            synchronized (queue) {
                if (queue.size() > 0) {
                    queue.pop().run();
                }
            }
            // The rate comes from the last interval only: 20 ms between frames logs 50 FPS.
            if (lastDrawtime == 0) {
                lastDrawtime = System.currentTimeMillis();
            } else {
                currentTime2 = System.currentTimeMillis();
                if (System.currentTimeMillis() - lastPrintTime > 1000) {
                    Log.d("CurrentFrame", (1000 / (System.currentTimeMillis() - lastDrawtime)) + " FPS");
                    lastPrintTime = currentTime2;
                }
                lastDrawtime = currentTime2;
            }
            updateHeadView(headInfo);
            viewPositon = -1;
        }

        @Override
        public void onDrawEye(NVREye nvrEye) {
            draw(nvrEye);
        }

        @Override
        public void onFinFrame(NVRViewPort nvrViewPort) {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        }

        @Override
        public void onSurfaceChanged(int arg0, int arg1) {

            // Aspect ratio of the surface; e.g. 1920 x 1080 gives a frustum from -1.78 to 1.78
            // across and -1 to 1 up.
            float ratio = (float) arg0 / arg1;
            MatrixState.setProjectFrustum(-ratio, ratio, -1, 1, Z_NEAR, Z_FAR);
        }

        @Override
        public void onSurfaceCreated(EGLConfig arg0) {
            init();
        }

        @Override
        public void onRendererShutdown() {

        }

    }

    /**
     * Stores the tracker's head matrix for isLookingAtObject and getLookingSkew, its Euler angles
     * for paging and panel anchoring, and passes the matrix to MatrixState.
     */
    public void updateHeadView(HeadInfo head) {
        headView = head.getHeadView();
        head.getEulerAngles(headAngle, 0);
        MatrixState.setHeadTrackerMatrix(headView);
    }

    /**
     * Draws one eye. The view is the eye view times the camera, or the camera alone while
     * videoLock holds, so a locked screen ignores head movement. The screen is chosen by
     * viewIndex; each routine both draws and rewrites the focus flags onConfirm reads, so the
     * flags reflect the eye drawn last.
     */
    public void draw(NVREye eye) {
        if (!videoLock) {
            Matrix.multiplyMM(cameraView, 0, eye.getView(), 0, MatrixState.getCamera(), 0);
            MatrixState.copyMVMatrix(cameraView);
        } else {
            MatrixState.copyMVMatrix(MatrixState.getCamera());
        }
        if (viewIndex == VIEW_MAIN) {
            drawSceneLight();

            MatrixState.pushMatrix();
            MatrixState.translate(0, -10, videoIconDistance + 5);
            // focusVideoView[5] doubles as the home exit button; onConfirm checks it before the
            // tiles.
            if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
                focusVideoView[5] = true;
                videoBtnRect.drawSelf(video_backId_on);
            } else {
                focusVideoView[5] = false;
                videoBtnRect.drawSelf(video_backId);
            }
            MatrixState.popMatrix();

            drawMainScene();
        } else if (viewIndex == VIEW_LIST) {
            drawSceneLight();

            // Locked for the whole pass because network callbacks may append while the grid is
            // iterated.
            synchronized (videoList) {
                drawVideoList(videoList);
            }
        } else if (viewIndex == VIEW_VIDEO_PLAY) {
            drawVideoPlayScene(eye);
        } else if (viewIndex == VIEW_VIDEO_LOCAL) {
            drawSceneLight();

            drawLocalList(videos);
        } else if (viewIndex == VIEW_VIDEO_DETAIL) {
            drawVideoDetail();
        }
        // The cursor is always drawn on the list screen. Elsewhere, with videoLock off, it appears
        // when a sphere mode shows its control panel, when a flat mode has not yet drawn video,
        // when a flat mode has gaze on the control band but not on the progress bar, or when the
        // video has finished. Each eye's cursor is shifted 0.02 toward the centre.
        if (viewIndex == VIEW_LIST) {
            MatrixState.pushMatrix();
            MatrixState.translate(eye.getType() == NVREye.TYPE.LEFT ? 0.02f : -0.02f,
                    0.0f, -1);
            anchor.drawSelf();
            MatrixState.popMatrix();
        } else if ((currentMode != PLAY_MODE_2D && currentMode != PLAY_MODE_3D || !isDrawVideoView
                || (!focusVideoView[8] || !focusVideoView[11]) && focusVideoView[11])//控制条的进度条获得焦点时不显示中心点
                && (!videoLock) && ((currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) || showControlView) || videoFinish && !videoLock) {

            MatrixState.pushMatrix();
            MatrixState.translate(eye.getType() == NVREye.TYPE.LEFT ? 0.02f : -0.02f,
                    0.0f, -1);
            anchor.drawSelf();
            MatrixState.popMatrix();
        }
    }

    /**
     * Draws the detail screen for videoEntity: the cinema sphere, then the spinner until
     * isDrawVideoDetail, then title, actor, director, play and back buttons, description and
     * thumbnail. isVideoPlay and isVideoBack are rewritten here for onConfirm.
     */
    private void drawVideoDetail() {
        float ballRadius = 50;
        MatrixState.pushMatrix();
        MatrixState.scale(ballRadius, ballRadius, ballRadius);
        // 270 - 360 is -90 degrees about y, the same turn used by the other scene spheres.
        MatrixState.rotate(270 - 360, 0, 1, 0);
        textureBall.drawSelf(videoPlaySceneId, 1.0f);
        MatrixState.popMatrix();
        if (!isDrawVideoDetail) {
            showLoading();
        } else {
            float topMargin = 0.2f;
            float btnMargin = 0.9f;
            MatrixState.pushMatrix();
            MatrixState.translate(1f, 1.2f, iconDistance);
            videoTitleRect.drawSelf(videoTitleTextureId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(1f, 0.8f, iconDistance + 0.5f);
            videoActorRect.drawSelf(videoActorTextureIid);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(1f, 0.8f - topMargin, iconDistance + 0.5f);
            videoDirectorRect.drawSelf(videoDirectorTextureId);
            MatrixState.popMatrix();

            // Buttons sit at x 0.1 and 1.0; each is tested at its own position because the hit
            // test reads the matrix after the translate.
            for (int i = 0; i < 2; i++) {
                MatrixState.pushMatrix();
                MatrixState.translate(0.1f + btnMargin * i, 0.3f, iconDistance + 0.5f);
                if (isLookingAtObject(0.8f, 0.3f, iconDistance + 0.5f)) {
                    if (i == 0) {
                        isVideoPlay = true;
                        videoPlayRect.drawSelf(videoPlayTextureId);
                    } else {
                        isVideoBack = true;
                        videoBackRect.drawSelf(videoBackTextureId);
                    }
                } else {
                    if (i == 0) {
                        isVideoPlay = false;
                        videoPlayRect.drawSelf(videoPlayDefaultTextureId);
                    } else {
                        isVideoBack = false;
                        videoBackRect.drawSelf(videoBackDefaultTextureId);
                    }
                }
                MatrixState.popMatrix();
            }

            MatrixState.pushMatrix();
            MatrixState.translate(0, -0.4f, iconDistance + 0.5f);
            videoDetailRect.drawSelf(videoDetailTextureId);
            MatrixState.popMatrix();

            if (videoEntity != null) {
                MatrixState.pushMatrix();
                MatrixState.translate(-1.2f, 0.8f, iconDistance + 0.1f);
                // A negative texture id means none built yet. Until the entity is flagged as
                // fetched, the placeholder is drawn and a pool thread fetches the 320 x 180 image;
                // once flagged, the texture is built here on the GL thread and cached on the
                // entity.
                if (videoEntity.getTextureId() < 0) {
                    videoThumbnailRect.drawSelf(id_videoDefault);
                    if (!videoEntity.isGetBitmap) {
                        mThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = LocalImageLoader.getInstance().loadImageFromNet(videoEntity.getThumLink(), 320, 180, videoEntity);
                                // Also marks it done when bmpExist is false, so a missing image
                                // ends the fetching and the placeholder stays.
                                if (bitmap != null || !videoEntity.bmpExist) {
                                    videoEntity.isGetBitmap = true;
                                }
                            }
                        });
                    } else {
                        // Texture creation needs the GL context, which this thread holds.
                        videoThumbnailTextureId = Utils.initTexture(LocalImageLoader.getInstance().loadImageFromNet(videoEntity.getThumLink(), 320, 180), true);
                        videoEntity.setTextureId(videoThumbnailTextureId);
                    }
                } else {
                    videoThumbnailRect.drawSelf(videoEntity.getTextureId());
                }
                MatrixState.popMatrix();
            }

        }

    }

    /**
     * Surrounds the viewer with a radius-50 sphere showing the light scene; used by the home,
     * catalog and local screens.
     */
    private void drawSceneLight() {
        float ballRadius = 50;
        MatrixState.pushMatrix();
        MatrixState.scale(ballRadius, ballRadius, ballRadius);
        MatrixState.rotate(270 - 360, 0, 1, 0);
        textureBall.drawSelf(sceneLight, 1.0f);
        MatrixState.popMatrix();
    }

    /**
     * Radius-80 backdrop for playback: the cinema scene normally, the sceneClose texture while the
     * menu is open.
     */
    private void drawSceneMovie() {
        if (!isDrawMenu) {
            float ballRadius = 80;
            MatrixState.pushMatrix();
            MatrixState.scale(ballRadius, ballRadius, ballRadius);
            MatrixState.rotate(270 - 360, 0, 1, 0);
            textureBall.drawSelf(videoPlaySceneId, 1.0f);
            MatrixState.popMatrix();
        } else {
            float ballRadius = 80;
            MatrixState.pushMatrix();
            MatrixState.scale(ballRadius, ballRadius, ballRadius);
            MatrixState.rotate(270 - 360, 0, 1, 0);
            textureBall.drawSelf(sceneClose, 1.0f);
            MatrixState.popMatrix();
        }

    }

    /**
     * Draws the six home tiles on an arc at depth 4 with their labels and tracks which one the
     * gaze is on. A newly focused tile eases up to 0.4 toward the viewer over scaleAnimTime and
     * shows its focus background; the tile that lost focus eases back. outAnimPosition and
     * inAnimPosition hold one tile each, so one tile moves out and one back at a time.
     */
    private void drawMainScene() {
        for (int i = 0; i < imageLength; i++) {
            MatrixState.pushMatrix();
            MatrixState.rotate(rotate[i], 0, 1, 0);
            MatrixState.translate(location[i][0], location[i][1], iconDistance);
            if (isLookingAtObject(sizes[i][0], sizes[i][1], iconDistance)) {
                focusFirstView[i] = true;
                // The first focused frame only records the start; movement begins on the next
                // frame.
                if (outAnimPosition != i) {
                    outAnimPosition = i;
                    scale1 = 0;
                    startTime1 = System.currentTimeMillis();

                } else {
                    // Linear: 75 ms after focus the offset is 75 / 150 * 0.4 = 0.2, capped at 0.4.
                    if (scale1 < 0.4f) {
                        scale1 = (System.currentTimeMillis() - startTime1) / scaleAnimTime * 0.4f;
                    } else {
                        scale1 = 0.4f;
                    }
                    MatrixState.translate(0, 0, scale1);
                    MatrixState.pushMatrix();
                    // The background sits just behind the image so the two do not fight in depth.
                    MatrixState.translate(0, 0, -0.001f);
                    mImageRectFocusedArray[i].drawSelf(mFocusedBgTextureIds[i]);
                    MatrixState.popMatrix();
                }
            } else {
                focusFirstView[i] = false;
                // On the frame focus leaves, the tile is still drawn at its popped-out offset
                // while the return animation starts.
                if (outAnimPosition == i) {
                    outAnimPosition = -1;
                    inAnimPosition = i;
                    scale2 = 0;
                    startTime2 = System.currentTimeMillis();
                    MatrixState.translate(0, 0, scale1);
                } else if (inAnimPosition == i) {
                    // Moves back from 0.4 to 0 over scaleAnimTime, e.g. 0.2 at 75 ms.
                    if (scale2 < 0.4f) {
                        scale2 = (System.currentTimeMillis() - startTime2) / scaleAnimTime * 0.4f;
                    } else {
                        scale2 = 0.4f;
                    }
                    MatrixState.translate(0, 0, 0.4f - scale2);
                }
            }
            // Tile 1 takes the image of the first catalog in layout tab 1. The loader callback
            // arrives off the GL thread, so the texture is created through queueEvent, which also
            // clears isList to stop further requests.
            if (i == 1) {
                if (isList && tabInfos.size() > 0 && tabInfos != null) {

                    LayoutTabData tabData = tabInfos.get(1);
                    if (tabData != null) {
                        List<CataLogData> cataLogDatas = tabData.getCatalog();
                        if (cataLogDatas.size() > 0) {
                            String path = cataLogDatas.get(0).getImgUrl();
                            if (!path.isEmpty()) {
                                ImageSize imageSize = new ImageSize(256, 256, 0);
                                final int finalI = i;
                                ImageLoader.getInstance().loadImage(path, imageSize, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                        if (loadedImage != null) {
                                            queueEvent(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mTextureIds[finalI] = Utils.initTexture(loadedImage);
                                                    isList = false;
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            MatrixState.pushMatrix();
            mImageRectArray[i].drawSelf(mTextureIds[i]);
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            // Labels sit 0.25 below the full-height tiles and 0.15 below the short tiles 4 and 5,
            // 0.001 in front of the tile.
            if (i != 4 && i != 5) {
                MatrixState.translate(0, -0.25f, 0.001f);
            } else {
                MatrixState.translate(0, -0.15f, 0.001f);
            }
            mLabelArray[i].drawSelf(mLabelTextureIds[i]);
            MatrixState.popMatrix();
            MatrixState.popMatrix();
        }
    }

    /**
     * Draws the local video carousel: up to three page panels of six thumbnails (the current page
     * and its neighbours), the floor bar with back, previous and next, and viewPositon for the
     * gazed cell. Thumbnails are grabbed by libVLC on the pool, falling back to the system
     * thumbnail, and uploaded here once the handler flags the Video. With nothing to show, only
     * the spinner while loading and the floor bar are drawn.
     */
    private void drawLocalList(List<Video> videoList) {
        if (videoList.size() > 0 && refreshList == false) {
            pageCount = (videoList.size() - 1) / 6 + 1;
            // Page slide: after goLeft from page 2 to 1, 250 ms in, x = 5.5 * 2 - 250 / 500 * 5.5
            // = 8.25 and the rotation is 60 - 15 = 45. Once x passes its target, both snap to the
            // page values and the animation ends.
            if (showAnim) {
                if (pageIndexDec) {
                    if (listPageTranslateX > 5.5f * pageIndex) {
                        listPageTranslateX = 5.5f * (pageIndex + 1) - (System.currentTimeMillis() - animStartTime) / animListTime * 5.5f;
                        listPageRotate = 30 * (pageIndex + 1) - (System.currentTimeMillis() - animStartTime) / animListTime * 30;
                    } else {
                        listPageTranslateX = 5.5f * pageIndex;
                        listPageRotate = 30 * pageIndex;
                        showAnim = false;
                    }
                } else {
                    if (listPageTranslateX < 5.5f * pageIndex) {
                        listPageTranslateX = 5.5f * (pageIndex - 1) + (System.currentTimeMillis() - animStartTime) / animListTime * 5.5f;
                        listPageRotate = 30 * (pageIndex - 1) + (System.currentTimeMillis() - animStartTime) / animListTime * 30;
                    } else {
                        listPageTranslateX = 5.5f * pageIndex;
                        listPageRotate = 30 * pageIndex;
                        showAnim = false;
                    }
                }
            }
            int leftPosition;
            float positionZ;
            if (pageIndex > 0) {
                leftPosition = pageIndex - 1;
            } else {
                leftPosition = 0;
            }
            // Pages drawn run from pageIndex - 1 to pageIndex + 1 within 0 to pageCount - 1: page
            // 0 of 3 draws 0 and 1, page 2 of 3 draws 1 and 2.
            for (int i = leftPosition; i < (pageIndex < (pageCount - 1) ? (pageIndex + 2) : pageCount); i++) {
                // Neighbour pages sit 3 units further back than the current one.
                if (i == pageIndex) {
                    positionZ = -baseDistance;
                } else {
                    positionZ = -baseDistance - 3f;
                }
                MatrixState.pushMatrix();
                MatrixState.rotate(i * -30 + listPageRotate, 0, 1, 0);
                MatrixState.translate(5.5f * i - listPageTranslateX, 0, positionZ);
                // Gaze on a neighbour page pops it up to 1 unit forward over animTime (150 ms);
                // the current page never moves.
                if (isLookingAtObject(10.5f, 6, -positionZ)) {
                    isLooking = true;
                    if (i != pageIndex) {
                        if (outAnimPosition != i) {
                            outAnimPosition = i;
                            scale1 = 0;
                            startTime1 = System.currentTimeMillis();

                        } else {
                            if (scale1 < 1) {
                                scale1 = (System.currentTimeMillis() - startTime1) / animTime * 1f;
                            } else {
                                scale1 = 1f;
                            }
                            MatrixState.translate(0, 0, scale1);
                        }
                    }
                } else {
                    if (i != pageIndex) {
                        if (outAnimPosition == i) {
                            outAnimPosition = -1;
                            inAnimPosition = i;
                            scale2 = 0;
                            startTime2 = System.currentTimeMillis();
                            MatrixState.translate(0, 0, scale1);
                        } else if (inAnimPosition == i) {
                            if (scale2 < 1) {
                                scale2 = (System.currentTimeMillis() - startTime2) / animTime * 1f;
                            } else {
                                scale2 = 1f;
                            }
                            MatrixState.translate(0, 0, 1f - scale2);
                        }
                    }
                }
                MatrixState.pushMatrix();
                MatrixState.scale(10.5f, 6, 1);
                // Backing panel 10.5 x 6 behind the cells; neighbour pages and their cells are
                // drawn with 0.5 instead of 1.
                textureRect.drawSelf(id_rect_trans, i == pageIndex ? 1 : 0.5f);
                MatrixState.popMatrix();

                // Items 6i to 6i + 5 belong to page i; the last page runs to the end of the list.
                for (int j = i * 6; j < (i == (pageCount - 1) ? videoList.size() : (i + 1) * 6); j++) {
                    if (videoList.size() > j && videoList.get(j) != null) {
                        final Video video = videoList.get(j);
                        // Three columns and two rows: column (j % 6) % 3 gives x -3.4, 0 or 3.4
                        // and row (j % 6) / 3 gives y 1.4 or -1.4. Item 10 is slot 4, at x 0 and y
                        // -1.4.
                        float positionX = ((j % 6) % 3 - 1) * (gridWidth + gridSpace);
                        float positionY = (1 - (j % 6) / 3 * 2) * (gridHeight / 2 + gridSpace / 2);
                        MatrixState.pushMatrix();
                        MatrixState.translate(positionX, positionY, 0.02f);

                        // Only cells on the current page are selectable; the gazed one is enlarged
                        // by 5% and its index kept for onConfirm.
                        if (i == pageIndex && isLookingAtObject(gridWidth, gridHeight, baseDistance)) {
                            MatrixState.scale(1.05f, 1.05f, 1.05f);
                            viewPositon = j;
                            if (!isDownloadBk) {
                            }
                        }
                        MatrixState.scale(gridWidth, gridHeight, 1);
                        if (video.getTextureId() < 0) {
                            textureRect.drawSelf(id_videoDefault, i == pageIndex ? 1 : 0.5f);
                            // executeTask limits each video to one grab; the handler then flags it
                            // so the next frame uploads the texture.
                            if (!video.isExecuteTask()) {
                                video.setExecuteTask(true);
                                mThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = imageLoader.loadImageVideoThum(libVLC, video.getPath(), 256, 256, 1);
                                        if (bitmap == null) {
                                            bitmap = imageLoader.getVideoThumbnail(video.getPath());
                                        }
                                        Message msg = new Message();
                                        if (bitmap != null) {
                                            msg.obj = video;
                                            msg.what = 1;
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                });
                            }
                            if (video.isGetBitmap()) {
                                video.setTextureId(Utils.initVideoTexture(libVLC, video, "#ffffff"));
                            }
                        } else {
                            textureRect.drawSelf(video.getTextureId(), i == pageIndex ? 1 : 0.5f);
                        }
                        MatrixState.popMatrix();
                    }
                }

                MatrixState.popMatrix();
            }

            // Floor bar six units away with back, previous and next at x -0.8, 0 and 0.8, writing
            // focusListView 0, 1 and 2.
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.6f, -baseDistance + 4);
            MatrixState.rotate(-90, 1, 0, 0);
            bgRect.drawSelf(bgTextureId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(-0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[0] = true;
                textureRect.drawSelf(video_backId_on);
            } else {
                focusListView[0] = false;
                textureRect.drawSelf(video_backId);
            }
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[1] = true;
                textureRect.drawSelf(video_left_id_on);
            } else {
                focusListView[1] = false;
                textureRect.drawSelf(video_left_id);
            }
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[2] = true;
                textureRect.drawSelf(video_right_id_on);
            } else {
                focusListView[2] = false;
                textureRect.drawSelf(video_right_id);
            }
            MatrixState.popMatrix();
        } else {
            // Empty or loading: the floor bar is still drawn so back stays reachable.
            if (refreshList) {
                showLoading();
            }
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.6f, -baseDistance + 4);
            MatrixState.rotate(-90, 1, 0, 0);
            bgRect.drawSelf(bgTextureId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(-0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[0] = true;
                textureRect.drawSelf(video_backId_on);
            } else {
                focusListView[0] = false;
                textureRect.drawSelf(video_backId);
            }
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[1] = true;
                textureRect.drawSelf(video_left_id_on);
            } else {
                focusListView[1] = false;
                textureRect.drawSelf(video_left_id);
            }
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[2] = true;
                textureRect.drawSelf(video_right_id_on);
            } else {
                focusListView[2] = false;
                textureRect.drawSelf(video_right_id);
            }
            MatrixState.popMatrix();
        }
    }

    /**
     * Draws the catalog screen: the row of catalog tabs, then the same carousel as drawLocalList
     * over videoList with network thumbnails, or the spinner while refreshList holds and the
     * no-data label when the reply had no items. draw() calls it with videoList locked.
     */
    private void drawVideoList(List<VideoEntity> videoList) {
        int leftPosition;
        float positionZ;
        for (int i = 0; i < titles.size(); i++) {
            // Labels are built lazily here, on the GL thread, for any slot homeData left at 0.
            if (mTextureTitleIds[i] == 0 || mTextureTitleIds1[i] == 0) {
                mTextureTitleIds[i] = Utils.initTexture(titles.get(i).getTitle(), 16, 64, 20);
                mTextureTitleIds1[i] = Utils.initTexture(titles.get(i).getTitle(), 16, 64, 20, mContext.getResources().getColor(R.color.short_line));
                // Label slots reuse rect, the 0.64 x 0.16 quad that matches the tab hit box.
                mLabelArray[i] = rect;
            }
            MatrixState.pushMatrix();
            MatrixState.translate(location1[i][0], location1[i][1], iconDistance);
            // A gazed tab is enlarged 1.2 times and flagged; onConfirm then switches to it.
            if (isLookingAtObject(0.64f, 0.16f, iconDistance)) {
                MatrixState.scale(1.2f, 1.2f, 1.2f);
                focusTitleView[i] = true;
            } else {
                focusTitleView[i] = false;
            }
            mLabelArray[i].drawSelf(i == viewTitlePositon ? mTextureTitleIds1[i] : mTextureTitleIds[i]);
            MatrixState.popMatrix();
        }

        if (videoList.size() > 0 && refreshList == false) {
            pageCount = (videoList.size() - 1) / 6 + 1;
            if (showAnim) {
                if (pageIndexDec) {
                    if (listPageTranslateX > 5.5f * pageIndex) {
                        listPageTranslateX = 5.5f * (pageIndex + 1) - (System.currentTimeMillis() - animStartTime) / animListTime * 5.5f;
                        listPageRotate = 30 * (pageIndex + 1) - (System.currentTimeMillis() - animStartTime) / animListTime * 30;
                    } else {
                        listPageTranslateX = 5.5f * pageIndex;
                        listPageRotate = 30 * pageIndex;
                        showAnim = false;
                    }
                } else {
                    if (listPageTranslateX < 5.5f * pageIndex) {
                        listPageTranslateX = 5.5f * (pageIndex - 1) + (System.currentTimeMillis() - animStartTime) / animListTime * 5.5f;
                        listPageRotate = 30 * (pageIndex - 1) + (System.currentTimeMillis() - animStartTime) / animListTime * 30;
                    } else {
                        listPageTranslateX = 5.5f * pageIndex;
                        listPageRotate = 30 * pageIndex;
                        showAnim = false;
                    }
                }
            }
            if (pageIndex > 0) {
                leftPosition = pageIndex - 1;
            } else {
                leftPosition = 0;
            }
            for (int i = leftPosition; i < (pageIndex < (pageCount - 1) ? (pageIndex + 2) : pageCount); i++) {
                if (i == pageIndex) {
                    positionZ = -baseDistance;
                } else {
                    positionZ = -baseDistance - 3f;
                }
                MatrixState.pushMatrix();
                MatrixState.rotate(i * -30 + listPageRotate, 0, 1, 0);
                MatrixState.translate(5.5f * i - listPageTranslateX, 0, positionZ);
                if (isLookingAtObject(10.5f, 6, -positionZ)) {
                    isLooking = true;
                    if (i != pageIndex) {
                        if (outAnimPosition != i) {
                            outAnimPosition = i;
                            scale1 = 0;
                            startTime1 = System.currentTimeMillis();

                        } else {
                            if (scale1 < 1) {
                                scale1 = (System.currentTimeMillis() - startTime1) / animTime * 1f;
                            } else {
                                scale1 = 1f;
                            }
                            MatrixState.translate(0, 0, scale1);
                        }
                    }
                } else {
                    if (i != pageIndex) {
                        if (outAnimPosition == i) {
                            outAnimPosition = -1;
                            inAnimPosition = i;
                            scale2 = 0;
                            startTime2 = System.currentTimeMillis();
                            MatrixState.translate(0, 0, scale1);
                        } else if (inAnimPosition == i) {
                            if (scale2 < 1) {
                                scale2 = (System.currentTimeMillis() - startTime2) / animTime * 1f;
                            } else {
                                scale2 = 1f;
                            }
                            MatrixState.translate(0, 0, 1f - scale2);
                        }
                    }
                }
                MatrixState.pushMatrix();
                MatrixState.scale(10.5f, 6, 1);
                textureRect.drawSelf(id_rect_trans, i == pageIndex ? 1 : 0.5f);
                MatrixState.popMatrix();
                for (int j = i * 6; j < (i == (pageCount - 1) ? videoList.size() : (i + 1) * 6); j++) {
                    if (videoList.size() > j && videoList.get(j) != null) {
                        final VideoEntity videoEntity = videoList.get(j);
                        float positionX = ((j % 6) % 3 - 1) * (gridWidth + gridSpace);
                        float positionY = (1 - (j % 6) / 3 * 2) * (gridHeight / 2 + gridSpace / 2);
                        MatrixState.pushMatrix();
                        MatrixState.translate(positionX, positionY, 0.02f);

                        // Same selection rule as the local list, without the enlargement.
                        if (i == pageIndex && isLookingAtObject(gridWidth, gridHeight, baseDistance)) {
                            viewPositon = j;
                            if (!isDownloadBk) {
                            }
                        }
                        MatrixState.scale(gridWidth, gridHeight, 1);
                        // Here an id below 1 means no texture yet. A pool thread fetches the 256 x
                        // 256 thumbnail and flags the entity; a later frame builds the texture on
                        // the GL thread.
                        if (videoEntity.getTextureId1() < 1) {
                            textureRect.drawSelf(id_videoDefault, i == pageIndex ? 1 : 0.5f);
                            if (!videoEntity.isGetBitmap) {
                                mThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = LocalImageLoader.getInstance().loadImageFromNet(videoEntity.getThumLink(), 256, 256, videoEntity);
                                        if (bitmap != null || !videoEntity.bmpExist) {
                                            videoEntity.isGetBitmap = true;
                                        }
                                    }
                                });
                            } else {
                                videoEntity.setTextureId1(Utils.initTextureVideo(mContext, videoEntity, true)[0]);
                            }
                        } else {
                            textureRect.drawSelf(videoEntity.getTextureId1(), i == pageIndex ? 1 : 0.5f);
                        }
                        MatrixState.popMatrix();
                    }
                }

                MatrixState.popMatrix();
            }

            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.6f, -baseDistance + 4);
            MatrixState.rotate(-90, 1, 0, 0);
            bgRect.drawSelf(bgTextureId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(-0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[0] = true;
                textureRect.drawSelf(video_backId_on);
            } else {
                focusListView[0] = false;
                textureRect.drawSelf(video_backId);
            }
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[1] = true;
                textureRect.drawSelf(video_left_id_on);
            } else {
                focusListView[1] = false;
                textureRect.drawSelf(video_left_id);
            }
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[2] = true;
                textureRect.drawSelf(video_right_id_on);
            } else {
                focusListView[2] = false;
                textureRect.drawSelf(video_right_id);
            }
            MatrixState.popMatrix();
        } else {
            // Spinner while data is awaited; otherwise the reply had no items.
            if (refreshList) {
                showLoading();
            } else {
                MatrixState.pushMatrix();
                MatrixState.translate(0, 0, -baseDistance + 4);
                norect.drawSelf(id_no_data);
                MatrixState.popMatrix();
            }
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.6f, -baseDistance + 4);
            MatrixState.rotate(-90, 1, 0, 0);
            bgRect.drawSelf(bgTextureId);
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(-0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[0] = true;
                textureRect.drawSelf(video_backId_on);
            } else {
                focusListView[0] = false;
                textureRect.drawSelf(video_backId);
            }
            MatrixState.popMatrix();
            MatrixState.pushMatrix();
            MatrixState.translate(0, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[1] = true;
                textureRect.drawSelf(video_left_id_on);
            } else {
                focusListView[1] = false;
                textureRect.drawSelf(video_left_id);
            }
            MatrixState.popMatrix();

            MatrixState.pushMatrix();
            MatrixState.translate(0.8f, -2.3f, -baseDistance + 4);
            MatrixState.scale(0.5f, 0.5f, 1.0f);
            if (isLookingAtObject(0.5f, 0.5f, baseDistance - 4)) {
                focusListView[2] = true;
                textureRect.drawSelf(video_right_id_on);
            } else {
                focusListView[2] = false;
                textureRect.drawSelf(video_right_id);
            }
            MatrixState.popMatrix();
        }

    }


    /**
     * Draws the playback screen for one eye. The first pass after playVideo or resetMediaPlayer
     * (videoInitOk false) creates the texture, SurfaceTexture and player for the current decode
     * mode, starts async preparation and reads volume and brightness into their steps. It then
     * draws the video on the flat screen or a sphere, the error overlay and the controls; with the
     * menu open it draws the backdrop and the menu instead.
     */
    private void drawVideoPlayScene(NVREye nvrEye) {
        if (!isDrawMenu) {
            if (!videoInitOk) {
                videoInitOk = true;
                // An existing texture id is kept across videos; only the external-texture binding
                // is cleared.
                if (textureId_videoId < 0) {
                    textureId_videoId = Utils.createTextureID();
                } else {
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
                }
                // SurfaceTexture and Surface are made once per texture; its frame callbacks feed
                // onFrameAvailable.
                if (mSurface == null) {
                    mSurface = new SurfaceTexture(textureId_videoId);
                    mSurface.setOnFrameAvailableListener(this);
                    surface = new Surface(mSurface);
                }
                if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new IjkMediaPlayer();
                            mediaPlayer.setSurface(surface);
                            // Listeners are attached once, when the player is created, and read
                            // the fields at call time.
                            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(IMediaPlayer mp) {
                                    // Preparation can finish after the user has left the screen,
                                    // so playback starts only if it is still showing.
                                    if (viewIndex == VIEW_VIDEO_PLAY) {
                                        isDrawVideoBtnView = true;
                                        isDrawVideoView = true;
                                        cacheMediaTotalPos = (int) mediaPlayer.getDuration();
                                        if (mediaPlayer != null) {
                                            mediaPlayer.start();
                                        }
                                    }
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(IMediaPlayer mp) {
                                    // With looping on, the listener only sets looping again;
                                    // otherwise videoFinish hands the screen to the replay view.
                                    if (isPlayLoop) {
                                        mediaPlayer.setLooping(isPlayLoop);
                                    } else {
                                        videoFinish = true;
                                    }
                                }
                            });
                            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(IMediaPlayer mp, int what, int extra) {
                                    // Only MEDIA_ERROR_UNKNOWN shows the error view; returning
                                    // false leaves other handling to the player.
                                    if (what == IMediaPlayer.MEDIA_ERROR_UNKNOWN) {
                                        if (viewIndex == VIEW_VIDEO_PLAY) {
                                            isDrawErrorView = true;
                                            if (mediaPlayer != null) {
                                                mediaPlayer.stop();
                                                mediaPlayer.reset();
                                            }
                                        }
                                    }
                                    return false;
                                }
                            });
                        }
                        // Type 2 passes the piece URLs and durations; types 0 and 1 pass the
                        // single source.
                        if (getType() == 0 || getType() == 1) {
                            mediaPlayer.setDataSource(dataSource);
                        } else if (getType() == 2) {
                            mediaPlayer.setDataSource(mContext, urls, duration);
                        }
                        // The total stays 0 until onPrepared sets it, which also clamps the
                        // position to 0 meanwhile.
                        cacheMediaTotalPos = 0;
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                    try {
                        if (mediaPlayerVlc == null) {
                            mediaPlayerVlc = new MediaPlayer();
                            mediaPlayerVlc.setSurface(surface);
                            // Any event on the playback screen marks the video ready and refreshes
                            // the total; EndReached restarts when looping, otherwise stops and
                            // marks the end.
                            mediaPlayerVlc.setEventListener(new org.videolan.libvlc.MediaPlayer.EventListener() {

                                @Override
                                public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
                                    if (viewIndex == VIEW_VIDEO_PLAY) {
                                        isDrawVideoBtnView = true;
                                        isDrawVideoView = true;
                                        cacheMediaTotalPos = (int) mediaPlayerVlc.getDuration();
                                        if (event.type == org.videolan.libvlc.MediaPlayer.Event.EndReached) {
                                            if (isPlayLoop) {
                                                mediaPlayerVlc.stop();
                                                mediaPlayerVlc.start();
                                            } else {
                                                mediaPlayerVlc.stop();
                                                videoFinish = true;
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Set again each time because the libVLC player is reused across videos.
                        mediaPlayerVlc.setSurface(surface);
                        mediaPlayerVlc.setDataSource(dataSource);
                        cacheMediaTotalPos = 0;
                        mediaPlayerVlc.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Volume to step: up to 6, step = volume / 2 (5 gives 2); above 6, 3 + (volume -
                // 6) / 3 (15 gives 6). setStreamVolume applies the reverse mapping.
                int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume > 6) {
                    volumeIndex = 3 + (currentVolume - 6) / 3;
                } else {
                    volumeIndex = currentVolume / 2;
                }
                // Brightness to step by / 42, e.g. 126 gives 3.
                try {
                    int brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    brightIndex = brightness / 42;
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Flat modes draw the backdrop and a 38 x 21 quad with texture 0 behind the 32 x 18
            // screen; both are skipped while locked.
            if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                if (!videoLock) {
                    doRefreshMediaCache();
                    drawSceneMovie();

                    MatrixState.pushMatrix();
                    MatrixState.translate(0, 1f, videoIconDistance - 5.1f);
                    MatrixState.scale(38, 21, 1);
                    textureRect.drawSelf(0);
                    MatrixState.popMatrix();
                }
            }
            // The 31 x 7 band around the control bar sets focusVideoView[11], which gates
            // drawVideoBtnView and the control branch of onConfirm.
            MatrixState.pushMatrix();
            MatrixState.translate(0, -4, videoIconDistance);
            if (isLookingAtObject(31, 7, videoIconDistance)) {
                focusVideoView[11] = true;
            } else {
                focusVideoView[11] = false;
            }
            MatrixState.popMatrix();
            if (isDrawVideoView && !isDrawErrorView) {//错误出现时隐藏播放界面

                // When finished, flat modes draw the screen quad with texture 0, sphere modes hide
                // the panel, and both draw the replay button.
                if (videoFinish) {
                    if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                        MatrixState.pushMatrix();
                        MatrixState.translate(0, 0.8f, videoIconDistance - 0.1f);
                        MatrixState.scale(32, 18, 1);
                        if (videoLock) {
                            textureRect.drawSelfOrigin(0);
                        } else {
                            textureRect.drawSelfHead(0);
                        }
                        MatrixState.popMatrix();
                    } else {
                        showControlView = false;
                    }
                    drawViewReplay();
                } else {
                    MatrixState.pushMatrix();
                    if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                        // Locked and unlocked use the Origin and Head draw variants; in 3D the
                        // second flag tells the model whether the right eye is drawn.
                        if (videoLock) {
                            MatrixState.translate(0, 0.8f, videoIconDistance - 0.1f);
                            MatrixState.scale(32, 18, 1);
                            if (currentMode == PLAY_MODE_2D) {
                                playerModel.drawSelfOrigin(false, false);
                            } else if (currentMode == PLAY_MODE_3D) {
                                playerModel.drawSelfOrigin(true, nvrEye.getType() == NVREye.TYPE.RIGHT ? true : false);
                            }
                        } else {
                            MatrixState.translate(0, 0.8f, videoIconDistance - 0.1f);
                            MatrixState.scale(32, 18, 1);
                            if (currentMode == PLAY_MODE_2D) {
                                playerModel.drawSelfHead(false, false);
                            } else if (currentMode == PLAY_MODE_3D) {
                                playerModel.drawSelfHead(true, nvrEye.getType() == NVREye.TYPE.RIGHT ? true : false);
                            }
                        }
                    } else {
                        if (currentMode == PLAY_MODE_180_2D) {
                            // 180 modes turn the sphere -180 degrees about y, 360 modes -90, both
                            // at radius 100.
                            MatrixState.rotate(180 - 360, 0, 1, 0);
                            MatrixState.scale(ballRadius1, ballRadius1, ballRadius1);
                            playerModel180.drawSelfHead(textureId_videoId, false, false);
                        } else if (currentMode == PLAY_MODE_180_3D) {
                            MatrixState.rotate(180 - 360, 0, 1, 0);
                            MatrixState.scale(ballRadius1, ballRadius1, ballRadius1);
                            playerModel180.drawSelfHead(textureId_videoId, true, nvrEye.getType() == NVREye.TYPE.RIGHT ? true : false);
                        } else if (currentMode == PLAY_MODE_360_2D) {
                            MatrixState.rotate(270 - 360, 0, 1, 0);
                            MatrixState.scale(ballRadius1, ballRadius1, ballRadius1);
                            playerModel360.drawSelfHead(textureId_videoId, false, false);
                        } else if (currentMode == PLAY_MODE_360_3D) {
                            MatrixState.rotate(270 - 360, 0, 1, 0);
                            MatrixState.scale(ballRadius1, ballRadius1, ballRadius1);
                            playerModel360.drawSelfHead(textureId_videoId, true, nvrEye.getType() == NVREye.TYPE.RIGHT ? true : false);
                        }
                    }
                    MatrixState.popMatrix();
                }
            }
            // Hardware-decoder error: a 15 x 15 overlay, and focusVideoView[11] is forced so the
            // controls stay up for back or a decoder change.
            if (currentDecodeMode == DECODE_MODE_HARDWARE && isDrawErrorView) { //硬解码播放出错时提示视频不能播放
                MatrixState.pushMatrix();
                MatrixState.translate(0, 1f, videoIconDistance - 1f);
                MatrixState.scale(15, 15, 1);
                textureRect.drawSelf(id_videoDisable);
                MatrixState.popMatrix();
                focusVideoView[11] = true;
            }
            // Flat modes show the bar only while unlocked with gaze in the band; sphere modes
            // while showControlView holds.
            if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                if (!videoLock && focusVideoView[11]) {
                    drawVideoBtnView();
                }
            } else {
                if (showControlView) {
                    draw360VideoBtnView();
                }
            }
        } else {
            // Menu open: sceneClose backdrop, a larger 58 x 32 quad with texture 0, then the menu.
            drawSceneMovie();
            MatrixState.pushMatrix();
            MatrixState.translate(0, 0, videoIconDistance - 5.1f);
            MatrixState.scale(58, 32, 1);
            textureRect.drawSelf(0);
            MatrixState.popMatrix();

            drawMenu();
        }
    }


    /**
     * Six mode icons at x = 0.8 * i - 2 (-2 to 2), tested with a 0.6-wide box narrower than the
     * 0.7 drawn, the two decoders in slots 6 and 7, plus a back button in slot 8.
     */
    private void drawMenu() {
        MatrixState.pushMatrix();
        // The whole menu sits at iconDistance; items are placed relative to it.
        MatrixState.translate(0, 0, iconDistance);

        MatrixState.pushMatrix();
        MatrixState.translate(0, 1f, 0);
        MatrixState.scale(2.4f, 0.3f, 1);
        textureRect.drawSelf(id_mode_title);
        MatrixState.popMatrix();

        for (int i = 0; i < 6; i++) {
            MatrixState.pushMatrix();
            MatrixState.translate(0.8f * i - 2, 0.2f, 0);
            MatrixState.scale(0.7f, 1.05f, 1);
            if (isLookingAtObject(0.6f, 1.05f, iconDistance)) {
                focusMenuFlags[i] = true;
                textureRect.drawSelf(id_mode_ic_on[i]);
            } else {
                focusMenuFlags[i] = false;
                // The active mode stays highlighted without gaze.
                if (currentMode == i) {
                    textureRect.drawSelf(id_mode_ic_on[i]);
                } else {
                    textureRect.drawSelf(id_mode_ic[i]);
                }
            }
            MatrixState.popMatrix();
        }

        MatrixState.pushMatrix();
        MatrixState.translate(0, -0.55f, 0);
        MatrixState.scale(2.4f, 0.3f, 1);
        textureRect.drawSelf(id_decode_title);
        MatrixState.popMatrix();

        // Slot 6 + i is decode mode i: 0 hardware, 1 software.
        for (int i = 0; i < 2; i++) {
            MatrixState.pushMatrix();
            MatrixState.translate(0.8f * i - 0.4f, -0.95f, 0);
            MatrixState.scale(0.45f, 0.45f, 1);
            if (isLookingAtObject(0.45f, 0.45f, iconDistance)) {
                focusMenuFlags[6 + i] = true;
                textureRect.drawSelf(id_decode_ic_on[i]);
            } else {
                focusMenuFlags[6 + i] = false;
                textureRect.drawSelf(currentDecodeMode == i ? id_decode_ic_on[i] : id_decode_ic[i]);
            }
            MatrixState.popMatrix();
        }

        // Back, slot 8; onConfirm routes it to onBackPressed.
        MatrixState.pushMatrix();
        MatrixState.translate(0, -1.4f, 0);
        MatrixState.scale(0.3f, 0.3f, 1);
        if (isLookingAtObject(0.3f, 0.3f, iconDistance)) {
            focusMenuFlags[8] = true;
            textureRect.drawSelf(video_backId_on);
        } else {
            focusMenuFlags[8] = false;
            textureRect.drawSelf(video_backId);
        }
        MatrixState.popMatrix();

        MatrixState.popMatrix();
    }

    /**
     * Draws the sphere-mode control panel ten units away in the direction saved in angleX and
     * angleY: brightness and volume buttons with six-block meters, menu, back, play or pause, a
     * 7-wide progress bar with marker, and current and total time. Every element repeats the two
     * rotations so the panel stays put while the head moves, and writes its focus flag for
     * onConfirm.
     */
    private void draw360VideoBtnView() {
        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(0, 0, -baseDistance);
        MatrixState.scale(12, 2.5f, 1);
        textureRect.drawSelf(id_rect_trans);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(-2.1f, -0.5f, -baseDistance + 0.01f);
        MatrixState.scale(0.5f, 0.5f, 1.0f);
        if (isLookingAtObject(0.7f, 0.7f, baseDistance)) {
            focusVideoView[2] = true;
            textureRect.drawSelf(brightnessDownTextureId_on);
        } else {
            focusVideoView[2] = false;
            textureRect.drawSelf(brightnessDownTextureId);
        }
        MatrixState.popMatrix();
        for (int i = 0; i < 6; i++) {
            MatrixState.pushMatrix();
            MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
            MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
            MatrixState.translate(-1.7f + 0.2f * i, -0.5f, -baseDistance + 0.01f);
            MatrixState.scale(0.1f, 0.2f, 1);
            // Block i is lit when i < brightIndex, e.g. step 4 lights four of six.
            if (i < brightIndex) {
                textureRect.drawSelf(colorBlockTextureId);
            } else {
                textureRect.drawSelf(colorBlockWhiteTextureId);
            }
            MatrixState.popMatrix();
        }
        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(-0.2f, -0.5f, -baseDistance + 0.01f);
        MatrixState.scale(0.5f, 0.5f, 1.0f);
        if (isLookingAtObject(0.7f, 0.7f, baseDistance)) {
            focusVideoView[3] = true;
            textureRect.drawSelf(brightnessUpTextureId_on);
        } else {
            focusVideoView[3] = false;
            textureRect.drawSelf(brightnessUpTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(0.8f, -0.5f, -baseDistance + 0.01f);
        MatrixState.scale(0.5f, 0.5f, 1.0f);
        if (isLookingAtObject(0.7f, 0.7f, baseDistance)) {
            focusVideoView[0] = true;
            textureRect.drawSelf(volumeDownTextureId_on);
        } else {
            focusVideoView[0] = false;
            textureRect.drawSelf(volumeDownTextureId);
        }
        MatrixState.popMatrix();

        for (int i = 0; i < 6; i++) {
            MatrixState.pushMatrix();
            MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
            MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
            MatrixState.translate(1.2f + 0.2f * i, -0.5f, -baseDistance + 0.01f);
            MatrixState.scale(0.1f, 0.2f, 1);
            if (i < volumeIndex) {
                textureRect.drawSelf(colorBlockTextureId);
            } else {
                textureRect.drawSelf(colorBlockWhiteTextureId);
            }
            MatrixState.popMatrix();
        }

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(2.8f, -0.5f, -baseDistance + 0.01f);
        MatrixState.scale(0.5f, 0.5f, 1.0f);
        if (isLookingAtObject(0.7f, 0.7f, baseDistance)) {
            focusVideoView[1] = true;
            textureRect.drawSelf(volumeUpTextureId_on);
        } else {
            focusVideoView[1] = false;
            textureRect.drawSelf(volumeUpTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        // Scale comes before the translate, so the offsets here are halved: 9.5 puts the menu at
        // 4.75, -19 / 2 - 0.5 (integer division, so -9.5) puts back at -4.75, and -7 puts play at
        // -3.5.
        MatrixState.scale(0.5f, 0.5f, 1);
        MatrixState.translate(9.5f, -0.9f, -baseDistance + 0.31f - 0.1f);
        // A negative radius works because isLookingAtObject uses its absolute value.
        if (isLookingAtObject(0.5f, 0.5f, -baseDistance + 0.01f)) {
            focusVideoView[4] = true;
            textureRect.drawSelf(menuTextureId_on);
        } else {
            focusVideoView[4] = false;
            textureRect.drawSelf(menuTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.scale(0.5f, 0.5f, 1);
        MatrixState.translate(-19 / 2 - 0.5f, -0.9f, -baseDistance + 0.31f - 0.1f);
        if (isLookingAtObject(0.5f, 0.5f, -baseDistance + 0.01f)) {
            focusVideoView[5] = true;
            textureRect.drawSelf(video_backId_on);
        } else {
            focusVideoView[5] = false;
            textureRect.drawSelf(video_backId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.scale(0.5f, 0.5f, 1);
        MatrixState.translate(-7.0f, -0.9f, -baseDistance + 0.31f - 0.1f);
        if (isLookingAtObject(0.5f, 0.5f, -baseDistance + 0.01f)) {
            focusVideoView[6] = true;
            if (isMediaPlaying) {
                textureRect.drawSelf(pauseTextureId_on);
            } else {
                textureRect.drawSelf(playTextureId_on);
            }
        } else {
            focusVideoView[6] = false;
            if (isMediaPlaying) {
                textureRect.drawSelf(pauseTextureId);
            } else {
                textureRect.drawSelf(playTextureId);
            }
        }
        MatrixState.popMatrix();

        float curPos = 1f * getMedialCurPos();
        float totalPos = getMediaTotalPos();
        // Played fraction, e.g. 30000 of 120000 ms gives 0.25, capped at 1.
        float ratio = Math.abs(curPos / totalPos);
        if (ratio > 1) ratio = 1;

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(0, 0.5f, -baseDistance + 0.01f);
        MatrixState.scale(7, 0.12f, 1);
        if (isLookingAtObject(7, 1, baseDistance)) {
            focusVideoView[8] = true;
            // Gaze offset from the bar's centre on a plane ten away, kept as the seek point.
            videoDuration_skew = getLookingSkew(baseDistance, 0);
        } else {
            focusVideoView[8] = false;
        }
        textureRect.drawSelf(id_progress_grey);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        // The blue bar is 7 * ratio wide, centred at (7 * ratio - 7) / 2 so its left edge stays at
        // -3.5: at 0.25 it is 1.75 wide, centred at -2.625.
        MatrixState.translate((7 * ratio - 7) / 2 - 0, 0.5f, -baseDistance + 0.015f);
        MatrixState.scale(7 * ratio, 0.12f, 1);
        textureRect.drawSelf(id_progress_blue);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        // The marker follows the gaze while the bar has focus, otherwise it sits at -3.5 + 7 *
        // ratio.
        if (focusVideoView[8]) {
            MatrixState.translate(-0.2f + videoDuration_skew, 0.5f, -baseDistance + 0.02f);
            MatrixState.scale(0.45f, 0.45f, 1.0f);
        } else {
            MatrixState.translate(-3.5f + 7 * ratio, 0.5f, -baseDistance + 0.02f);
            MatrixState.scale(0.4f, 0.4f, 1.0f);
        }
        textureRect.drawSelf(id_timepoint);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        if (textureId_videoDuration != -1) {
            // The previous time texture is deleted before the new upload, so one exists at a time.
            GLES20.glDeleteTextures(1, new int[]{textureId_videoDuration}, 0);
        }
        textureId_videoDuration = Utils.initTexture(cacheMediaTimeBmp, false);
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(-4.5f, 0.5f, -baseDistance + 0.01f);
        MatrixState.scale(3, 1f, 1);
        textureRect.drawSelf(textureId_videoDuration);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        if (textureId_videoTotal != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId_videoTotal}, 0);
        }
        textureId_videoTotal = Utils.initTexture(Utils.generateWLT(Utils.millisToString(cacheMediaTotalPos, false), 40.0f,
                mContext.getResources().getColor(R.color.white), 256, 128, Layout.Alignment.ALIGN_CENTER), false);
        MatrixState.rotate((float) Math.toDegrees(angleY), 0, 1, 0);
        MatrixState.rotate((float) Math.toDegrees(angleX), 1, 0, 0);
        MatrixState.translate(4.8f, 0.5f, -baseDistance + 0.01f);
        MatrixState.scale(3, 1f, 1);
        textureRect.drawSelf(textureId_videoTotal);
        MatrixState.popMatrix();
    }

    /**
     * Draws the spinner's base and top discs ten units ahead, both rotated by loadStartTime
     * degrees about -z. The angle grows by 3 per call and draw() calls it once per eye, so it
     * turns 6 degrees per frame.
     */
    private void showLoading() {
        MatrixState.pushMatrix();
        MatrixState.translate(0, 0, -baseDistance);
        MatrixState.rotate(loadStartTime, 0, 0, -1);
        MatrixState.scale(1.2f, 1.2f, 1);
        textureRect.drawSelf(id_video_loadingbase);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(0, 0, -baseDistance + 0.1f);
        MatrixState.rotate(loadStartTime, 0, 0, -1);
        MatrixState.scale(1.2f, 1.2f, 1);
        textureRect.drawSelf(id_video_loadingon);
        MatrixState.popMatrix();
        loadStartTime = loadStartTime + 3;

    }

    /**
     * Draws the flat-mode control bar under the screen: volume and brightness buttons with
     * six-block meters, menu and back raised five units, play or pause, an 18-wide progress bar
     * with marker, and current and total time. Each button writes its focusVideoView slot for
     * onConfirm.
     */
    private void drawVideoBtnView() {
        //背景
        MatrixState.pushMatrix();
        MatrixState.translate(0, -4f, videoIconDistance - 0.05f);
        MatrixState.scale(31, 7, 1);
        textureRect.drawSelf(id_rect_trans);
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-5.35f, -5.08f, videoIconDistance);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[0] = true;
            videoBtnRect.drawSelf(volumeDownTextureId_on);
        } else {
            focusVideoView[0] = false;
            videoBtnRect.drawSelf(volumeDownTextureId);
        }
        MatrixState.popMatrix();

        for (int i = 0; i < 6; i++) {
            MatrixState.pushMatrix();
            // Blocks are 0.66 apart (0.36 + 0.3), so the volume meter runs from x -4.04 to -0.74.
            MatrixState.translate(-4.04f + (colorBlockWidth + 0.3f) * i, -5.08f, videoIconDistance);
            if (i < volumeIndex) {
                colorBlockRect.drawSelf(colorBlockTextureId);
            } else {
                colorBlockRect.drawSelf(colorBlockWhiteTextureId);
            }
            MatrixState.popMatrix();
        }

        MatrixState.pushMatrix();
        MatrixState.translate(0.6f, -5.08f, videoIconDistance);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[1] = true;
            videoBtnRect.drawSelf(volumeUpTextureId_on);
        } else {
            focusVideoView[1] = false;
            videoBtnRect.drawSelf(volumeUpTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(4.5f, -5.08f, videoIconDistance);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[2] = true;
            videoBtnRect.drawSelf(brightnessDownTextureId_on);
        } else {
            focusVideoView[2] = false;
            videoBtnRect.drawSelf(brightnessDownTextureId);
        }
        MatrixState.popMatrix();

        for (int i = 0; i < 6; i++) {
            MatrixState.pushMatrix();
            MatrixState.translate(5.81f + (colorBlockWidth + 0.3f) * i, -5.08f, videoIconDistance);
            if (i < brightIndex) {
                colorBlockRect.drawSelf(colorBlockTextureId);
            } else {
                colorBlockRect.drawSelf(colorBlockWhiteTextureId);
            }
            MatrixState.popMatrix();
        }

        MatrixState.pushMatrix();
        MatrixState.translate(10.35f, -5.08f, videoIconDistance);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[3] = true;
            videoBtnRect.drawSelf(brightnessUpTextureId_on);
        } else {
            focusVideoView[3] = false;
            videoBtnRect.drawSelf(brightnessUpTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        // Menu and back are drawn five units nearer but tested with videoIconDistance, which only
        // sets the angular size of their box.
        MatrixState.translate(11.35f, -4.08f, videoIconDistance + 5);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[4] = true;
            videoBtnRect.drawSelf(menuTextureId_on);
        } else {
            focusVideoView[4] = false;
            videoBtnRect.drawSelf(menuTextureId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-11.0f, -4.08f, videoIconDistance + 5);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance)) {
            focusVideoView[5] = true;
            videoBtnRect.drawSelf(video_backId_on);
        } else {
            focusVideoView[5] = false;
            videoBtnRect.drawSelf(video_backId);
        }
        MatrixState.popMatrix();

        MatrixState.pushMatrix();
        MatrixState.translate(-9.4f, -5.08f, videoIconDistance + 0.21f);
        if (isLookingAtObject(videoBtnSize, videoBtnSize, videoIconDistance + 0.21f)) {
            focusVideoView[6] = true;
            if (isMediaPlaying) {
                videoBtnRect.drawSelf(pauseTextureId_on);
            } else {
                videoBtnRect.drawSelf(playTextureId_on);
            }
        } else {
            focusVideoView[6] = false;
            if (isMediaPlaying) {
                videoBtnRect.drawSelf(pauseTextureId);
            } else {
                videoBtnRect.drawSelf(playTextureId);
            }
        }
        MatrixState.popMatrix();

        float curPos = 1f * getMedialCurPos();
        float totalPos = getMediaTotalPos();
        float ratio = Math.abs(curPos / totalPos);
        if (ratio > 1) ratio = 1;

        MatrixState.pushMatrix();
        MatrixState.translate(-0.5f, -1.45f, videoIconDistance + 0.2f);
        MatrixState.scale(18, 0.3f, 1);
        // The 22 x 2 box is wider than the bar; the skew is measured on the plane 27.28 away with
        // x -3.0.
        if (isLookingAtObject(22, 2, videoIconDistance + 0.21f)) {
            focusVideoView[8] = true;
            videoDuration_skew = getLookingSkew(-videoIconDistance - 0.22f, -3.0f);
        } else {
            focusVideoView[8] = false;
        }
        durationRect.drawSelf(id_progress_grey);
        MatrixState.popMatrix();

        //已播放进度
        MatrixState.pushMatrix();
        // The left edge stays at -9.5: at ratio 0.5 the bar is 9 wide, centred at (9 - 18) / 2 -
        // 0.5 = -5.
        MatrixState.translate((18 * ratio - 18) / 2 - 0.5f, -1.45f, videoIconDistance + 0.22f);
        MatrixState.scale(18 * ratio, 0.3f, 1);
        durationRect.drawSelf(id_progress_blue);
        MatrixState.popMatrix();
        //时间点
        MatrixState.pushMatrix();
        if (focusVideoView[8]) {
            MatrixState.translate(1.5f + videoDuration_skew, -1.45f, videoIconDistance + 0.25f);
            MatrixState.scale(1.1f, 1.1f, 1);
        } else {
            // The marker sits at 17.5 * ratio - 9.5: -9.5 at the start, -0.75 halfway, 8 at the
            // end.
            MatrixState.translate(17.5f * ratio - 9 - 0.5f, -1.45f, videoIconDistance + 0.25f);
            MatrixState.scale(1, 1, 1);
        }
        durationRect.drawSelf(id_timepoint);
        MatrixState.popMatrix();
        //当前时间
        MatrixState.pushMatrix();
        if (textureId_videoDuration != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId_videoDuration}, 0);
        }
        textureId_videoDuration = Utils.initTexture(cacheMediaTimeBmp, false);
        MatrixState.translate(-13, -1.45f, videoIconDistance + 0.43f);
        MatrixState.scale(6, 3, 1);
        videoBtnRect.drawSelf(textureId_videoDuration);
        MatrixState.popMatrix();
        //总时间
        MatrixState.pushMatrix();
        if (textureId_videoTotal != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId_videoTotal}, 0);
        }
        textureId_videoTotal = Utils.initTexture(Utils.generateWLT(Utils.millisToString(cacheMediaTotalPos, false), 40.0f,
                mContext.getResources().getColor(R.color.white), 256, 128, Layout.Alignment.ALIGN_CENTER), false);
        MatrixState.translate(12, -1.45f, videoIconDistance + 0.23f);
        MatrixState.scale(6, 3, 1);
        videoBtnRect.drawSelf(textureId_videoTotal);
        MatrixState.popMatrix();

    }

    /**
     * Draws the replay button after the video ends and clears focusVideoView[11], so in flat modes
     * onConfirm skips the control branch and reaches the replay check.
     */
    public void drawViewReplay() {
        focusVideoView[11] = false;
        MatrixState.pushMatrix();
        MatrixState.translate(0, 1.5f, -baseDistance - 0.1f);
        MatrixState.scale(2f, 2f, 1);
        if (isLookingAtObject(2f, 2f, baseDistance)) {
            focusViewReplay[1] = true;
            textureRect.drawSelf(id_txt_replay_focused);
        } else {
            focusViewReplay[1] = false;
            textureRect.drawSelf(id_txt_replay_normal
            );
        }
        MatrixState.popMatrix();
    }

    /**
     * Starts playback of one path or URL: stores the source, clears the playback flags so the next
     * drawVideoPlayScene pass sets the player up in hardware mode, maps format to currentMode and
     * switches to the playback screen. A null or empty path does nothing; callers set type and
     * viewIndex1 first.
     */
    public void playVideo(String videoPath, int format) {
        if (videoPath == null || "".equals(videoPath)) {
            return;
        }
        dataSource = videoPath;
        videoInitOk = false;
        videoFinish = false;
        isPlayLoop = false;
        isDrawVideoBtnView = false;
        isDrawVideoView = false;
        isDrawErrorView = false;
        showControlView = false;
        currentDecodeMode = DECODE_MODE_HARDWARE;
        // Format is one flag value: 2 flat 2D, 4 flat 3D, 8 360 2D, 32 360 3D, 64 180 2D, 16 180
        // 3D. Any other value, such as 0 from the local list, keeps the previous currentMode.
        switch (format) {
            case 2:
                currentMode = PLAY_MODE_2D;
                break;
            case 4:
                currentMode = PLAY_MODE_3D;
                break;
            case 8:
                currentMode = PLAY_MODE_360_2D;
                break;
            case 16:
                currentMode = PLAY_MODE_180_3D;
                break;
            case 32:
                currentMode = PLAY_MODE_360_3D;
                break;
            case 64:
                currentMode = PLAY_MODE_180_2D;
                break;
            default:
                break;
        }
        isDrawMenu = false;
        viewIndex = VIEW_VIDEO_PLAY;
    }

    /**
     * Segmented variant: stores the piece URLs and durations, used when type is 2, with the same
     * resets and format mapping as the single-source playVideo. A null or empty array does
     * nothing.
     */
    public void playVideo(String[] urls, int[] duration, int format) {
        if (urls == null || urls.length == 0) {
            return;
        }
        this.urls = urls;
        this.duration = duration;
        videoInitOk = false;
        videoFinish = false;
        isPlayLoop = false;
        isDrawVideoBtnView = false;
        isDrawVideoView = false;
        isDrawErrorView = false;
        showControlView = false;
        currentDecodeMode = DECODE_MODE_HARDWARE;
        isDrawMenu = false;
        switch (format) {
            case 2:
                currentMode = PLAY_MODE_2D;
                break;
            case 4:
                currentMode = PLAY_MODE_3D;
                break;
            case 8:
                currentMode = PLAY_MODE_360_2D;
                break;
            case 16:
                currentMode = PLAY_MODE_180_3D;
                break;
            case 32:
                currentMode = PLAY_MODE_360_3D;
                break;
            case 64:
                currentMode = PLAY_MODE_180_2D;
                break;
            default:
                break;
        }
        viewIndex = VIEW_VIDEO_PLAY;
    }

    /**
     * Runs on the GL thread when the surface is created and builds everything GL-bound: the matrix
     * stack, a camera at the origin looking down -z, quads and spheres for every widget, and every
     * texture from drawables, strings and solid colours. All ids belong to this context, so the
     * draw methods depend on it having run.
     */
    private void init() {
        MatrixState.setInitStack();
        MatrixState.setCamera(0, 0, 0, 0, 0, -1, 0, 1, 0);
        anchor = new Anchor(mContext);
        anchor.setUnitSize(0.012f);
        textureBall = new TextureBall(mContext);

        rect = new TextureRect(mContext, 0.64f, 0.16f);
        norect = new TextureRect(mContext, 1.8f, 0.36f);

        playerModel = new PlayerModel(mContext, 0);
        playerModel360 = new PlayerModel(mContext, 3);
        playerModel180 = new PlayerModel(mContext, 4);
        textureRect = new TextureRect(mContext, 1, 1);
        durationRect = new TextureRect(mContext, 1, 1);
        videoBtnRect = new TextureRect(mContext, videoBtnSize, videoBtnSize);
        colorBlockRect = new TextureRect(mContext, colorBlockWidth, colorBlockHeight);
        TextureRect mFocusedBg = new TextureRect(mContext, width, height);
        TextureRect mFocusedBg1 = new TextureRect(mContext, width1, height1);
        TextureRect mFocusedBg2 = new TextureRect(mContext, width2, height2);
        bgRect = new TextureRect(mContext, 2.4f, 0.8f);
        mRecommendRect = new TextureRect(mContext, 0.64f, 0.32f);
        mImageRectArray[0] = new TextureRect(mContext, width, height);
        mImageRectArray[1] = new TextureRect(mContext, width2, height2);
        mImageRectArray[2] = new TextureRect(mContext, width, height);
        mImageRectArray[3] = new TextureRect(mContext, width, height);
        mImageRectArray[4] = new TextureRect(mContext, width1, height1);
        mImageRectArray[5] = new TextureRect(mContext, width1, height1);
        // Focus backgrounds share quads by size: tiles 0, 2 and 3 use mFocusedBg, tile 1 the wide
        // one, tiles 4 and 5 the short one.
        mImageRectFocusedArray[0] = mFocusedBg;
        mImageRectFocusedArray[1] = mFocusedBg2;
        mImageRectFocusedArray[2] = mFocusedBg;
        mImageRectFocusedArray[3] = mFocusedBg;
        mImageRectFocusedArray[4] = mFocusedBg1;
        mImageRectFocusedArray[5] = mFocusedBg1;
        // Each tile gets its own label quad; rect is left holding the last one, which
        // drawVideoList reuses for tab labels.
        for (int i = 0; i < imageLength; i++) {
            rect = new TextureRect(mContext, 0.64f, 0.16f);
            mLabelArray[i] = rect;
        }

        videoTitleRect = new TextureRect(mContext, 2.5f, 0.24f);
        videoActorRect = new TextureRect(mContext, 2.5f, 0.2f);
        videoDirectorRect = new TextureRect(mContext, 2.5f, 0.2f);
        videoSizeRect = new TextureRect(mContext, 2.5f, 0.2f);
        videoPlayRect = new TextureRect(mContext, 0.8f, 0.3f);
        videoBackRect = new TextureRect(mContext, 0.8f, 0.3f);
        videoDetailRect = new TextureRect(mContext, 3.6f, 0.75f);
        videoThumbnailRect = new TextureRect(mContext, 16f / 10, 0.9f);

        videoPlayTextureId = Utils.initTexture(Utils.generateStr(mContext.getResources().getColor(R.color.btn_bg),
                mContext.getResources().getString(R.string.video_play), 48, mContext.getResources().getColor(R.color.white), 240, 90));
        videoPlayDefaultTextureId = Utils.initTexture(Utils.generateStr(mContext.getResources().getColor(R.color.btn_default_bg),
                mContext.getResources().getString(R.string.video_play), 48, mContext.getResources().getColor(R.color.white), 240, 90));
        videoBackTextureId = Utils.initTexture(Utils.generateStr(mContext.getResources().getColor(R.color.btn_bg),
                mContext.getResources().getString(R.string.video_back), 48, mContext.getResources().getColor(R.color.white), 240, 90));
        videoBackDefaultTextureId = Utils.initTexture(Utils.generateStr(mContext.getResources().getColor(R.color.btn_default_bg),
                mContext.getResources().getString(R.string.video_back), 48, mContext.getResources().getColor(R.color.white), 240, 90));
        // Scene images are decoded downsampled by getBackground before upload.
        sceneLight = Utils.initTexture(getBackground(mContext, R.drawable.sence_light));
        sceneClose = Utils.initTexture(getBackground(mContext, R.drawable.sence_close));

        bgTextureId = Utils.initTexture(Utils.getBitmapRectWithEdge2(240, 80,
                mContext.getResources().getColor(R.color.bg_back)), true);

        int mFocusedBgTextureId = Utils.initTexture(getResources(), R.drawable.ic_focused_bg);
        int mFocusedBgTextureId1 = Utils.initTexture(getResources(), R.drawable.ic_focused_bg1);
        int mFocusedBgTextureId2 = Utils.initTexture(getResources(), R.drawable.ic_focused_bg2);
        mTextureIds[0] = Utils.initTexture(getResources(), R.drawable.ic_beauty);
        mTextureIds[1] = Utils.initTexture(getResources(), R.drawable.ic_thumbnail);
        mTextureIds[2] = Utils.initTexture(getResources(), R.drawable.ic_hot);
        mTextureIds[3] = Utils.initTexture(getResources(), R.drawable.ic_pan);
        mTextureIds[4] = Utils.initTexture(getResources(), R.drawable.ic_cartoon);
        mTextureIds[5] = Utils.initTexture(getResources(), R.drawable.ic_local_video);
        mFocusedBgTextureIds[0] = mFocusedBgTextureId;
        mFocusedBgTextureIds[1] = mFocusedBgTextureId2;
        mFocusedBgTextureIds[2] = mFocusedBgTextureId;
        mFocusedBgTextureIds[3] = mFocusedBgTextureId;
        mFocusedBgTextureIds[4] = mFocusedBgTextureId1;
        mFocusedBgTextureIds[5] = mFocusedBgTextureId1;
        mLabelTextureIds[0] = Utils.initTexture(getResources().getString(R.string.beauty), 12, 64, 16);
        mLabelTextureIds[1] = Utils.initTexture("", 12, 64, 16);
        mLabelTextureIds[2] = Utils.initTexture(getResources().getString(R.string.hot), 12, 64, 16);
        mLabelTextureIds[3] = Utils.initTexture(getResources().getString(R.string.pan), 12, 64, 16);
        mLabelTextureIds[4] = Utils.initTexture(getResources().getString(R.string.animation), 12, 64, 16);
        mLabelTextureIds[5] = Utils.initTexture(getResources().getString(R.string.local_video), 12, 64, 16);

        mRecommendTextureId = Utils.initTexture(getResources().getString(R.string.recommend), 18, 64, 32);
        id_no_data = Utils.initTexture(getResources().getString(R.string.no_data), 18, 180, 36);
        id_videoDefault = Utils.initTexture(getResources(), R.drawable.ic_vr_video_thumbnil);
        id_video_loadingbase = Utils.initTexture(getResources(), R.drawable.loading_base);
        id_video_loadingon = Utils.initTexture(getResources(), R.drawable.loading_on);

        video_left_id = Utils.initTexture(getResources(), R.drawable.ic_vr_left);
        video_right_id = Utils.initTexture(getResources(), R.drawable.ic_vr_right);
        video_left_id_on = Utils.initTexture(getResources(), R.drawable.ic_vr_left_on);
        video_right_id_on = Utils.initTexture(getResources(), R.drawable.ic_vr_right_on);

        id_txt_replay_normal = TextureUtil.initTexture(TextureUtil.getBitmap(mContext, R.drawable.replay_normal,
                R.string.txt_replay));

        id_txt_replay_focused = TextureUtil.initTexture(TextureUtil.getBitmap(mContext, R.drawable.replay_focused,
                R.string.txt_replay));
        id_videoDisable = Utils.initTexture(Utils.generateWLT(mContext.getString(R.string.video_disable), 24,
                getResources().getColor(R.color.white), 256, 256, Layout.Alignment.ALIGN_CENTER, true), false);
        id_rect_trans = Utils.initTexture(Utils.getBitmapRect(2, 2, getResources().getColor(R.color.trans_black)), false);
        colorBlockTextureId = Utils.initTexture(Utils.getBitmapRect(2, 2, getResources().getColor(R.color.short_line)), false);
        colorBlockWhiteTextureId = Utils.initTexture(Utils.getBitmapRect(2, 2, getResources().getColor(R.color.white)), false);

        id_mode_title = Utils.initTexture(getResources().getString(R.string.play_mode_msg), 16, getResources().getColor(R.color.white), 256, 32, true);
        // Mode icons come from three parallel resource arrays (names, plain icons and focused
        // icons), recycled after use; if an array is missing, the remaining ids stay 0.
        try {
            TypedArray modeNames = getResources().obtainTypedArray(R.array.play_mode_btn_text);
            TypedArray modeIcs = getResources().obtainTypedArray(R.array.play_mode_btn_default);
            TypedArray modeIcsOn = getResources().obtainTypedArray(R.array.play_mode_btn_focused);
            int len = modeNames.length();
            for (int i = 0; i < len; i++) {
                id_mode_ic[i] = Utils.initTextureMode(getResources(), modeIcs.getResourceId(i, 0), modeNames.getString(i), false, true);
                id_mode_ic_on[i] = Utils.initTextureMode(getResources(), modeIcsOn.getResourceId(i, 0), modeNames.getString(i), true, true);
            }
            modeNames.recycle();
            modeIcs.recycle();
            modeIcsOn.recycle();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }


        id_decode_title = Utils.initTexture(getResources().getString(R.string.play_mode_msg1), 16, getResources().getColor(R.color.white), 256, 32, true);
        // Decoder buttons: slot 0 hardware, slot 1 software, matching currentDecodeMode.
        id_decode_ic[0] = Utils.initTextureDecode(getResources(), R.drawable.ic_decode, getResources().getString(R.string.decode_mode), true);
        id_decode_ic_on[0] = Utils.initTextureDecode(getResources(), R.drawable.ic_decode_on, getResources().getString(R.string.decode_mode), true);
        id_decode_ic[1] = Utils.initTextureDecode(getResources(), R.drawable.ic_decode, getResources().getString(R.string.decode_mode1), true);
        id_decode_ic_on[1] = Utils.initTextureDecode(getResources(), R.drawable.ic_decode_on, getResources().getString(R.string.decode_mode1), true);

        menuTextureId = Utils.initTexture(getResources(), R.drawable.ic_menu);
        menuTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_menu_on);
        id_progress_blue = Utils.initTexture(Utils.getBitmapRectWithEdge2(256, 32,
                getResources().getColor(R.color.short_line)), true);
        id_progress_grey = Utils.initTexture(Utils.getBitmapRectWithEdge2(256, 32,
                getResources().getColor(R.color.white)), true);
        id_timepoint = Utils.initTexture(getResources(), R.drawable.time_point);
        videoPlaySceneId = Utils.initTexture(getBackground(mContext, R.drawable.sence_movie));

        volumeUpTextureId = Utils.initTexture(getResources(), R.drawable.ic_volume_up);
        volumeUpTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_volume_up_on);
        volumeDownTextureId = Utils.initTexture(getResources(), R.drawable.ic_volume_down);
        volumeDownTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_volume_down_on);
        brightnessUpTextureId = Utils.initTexture(getResources(), R.drawable.ic_brightness_up);
        brightnessUpTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_brightness_up_on);
        brightnessDownTextureId = Utils.initTexture(getResources(), R.drawable.ic_brightness_down);
        brightnessDownTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_brightness_down_on);
        playTextureId = Utils.initTexture(getResources(), R.drawable.ic_play);
        playTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_play_on);
        pauseTextureId = Utils.initTexture(getResources(), R.drawable.ic_pause);
        pauseTextureId_on = Utils.initTexture(getResources(), R.drawable.ic_pause_on);
        video_backId = Utils.initTexture(getResources(), R.drawable.ic_video_back);
        video_backId_on = Utils.initTexture(getResources(), R.drawable.ic_video_back_on);
    }


    /**
     * Source kind read by drawVideoPlayScene: 0 or 1 a single source, 2 segmented.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Handles back by screen. From outside (isFromExternal) it only closes the menu, resuming
     * playback unless finished, or finishes the activity. Otherwise playback closes the menu or
     * stops the players and returns to viewIndex1's list, list and local screens return home with
     * paging reset, and detail returns to the list. The context must be a VRMainActivity for the
     * finishing paths.
     */
    public void onBackPressed() {
        if (isFromExternal) {
            if (isDrawMenu) {
                if (isDrawMenuDecode) {
                    isDrawMenu = false;
                    if (!videoFinish) {
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                mediaPlayerVlc.start();
                            }
                        }
                    }
                }
            } else {
                // Forces a new texture if this view is drawn again.
                textureId_videoId = -1;
                ((VRMainActivity) mContext).finish();
            }
        } else {

            if (viewIndex == VIEW_MAIN) {
                ((VRMainActivity) mContext).finish();
            } else if (viewIndex == VIEW_VIDEO_PLAY) {
                // Closing the menu resumes the active player unless the video had finished.
                if (isDrawMenu) {
                    if (isDrawMenuDecode) {
                        isDrawMenu = false;
                        if (!videoFinish) {
                            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.start();
                                }
                            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                                if (mediaPlayerVlc != null) {
                                    mediaPlayerVlc.start();
                                }
                            }
                        }
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        if (viewIndex1 == VIEW_LIST) {
                            mSurface = null;
                            mediaPlayer = null;
                            textureId_videoId = -1;
                            viewIndex = VIEW_LIST;
                        } else if (viewIndex1 == VIEW_VIDEO_LOCAL) {
                            mSurface = null;
                            mediaPlayer = null;
                            textureId_videoId = -1;
                            viewIndex = VIEW_VIDEO_LOCAL;
                        } else if (viewIndex1 == VIEW_VIDEO_PLAY) {
                            mSurface = null;
                            mediaPlayer = null;
                            textureId_videoId = -1;
                            viewIndex = VIEW_VIDEO_PLAY;
                        }
                    }
                } else {
                    // Leaving playback: unlock, stop and release the hardware player, stop the
                    // libVLC one, and drop the SurfaceTexture and texture id so the next video
                    // gets new ones.
                    videoLock = false;
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                    }
                    if (mediaPlayerVlc != null && mediaPlayerVlc.isPlaying()) {
                        mediaPlayerVlc.stop();
                    }

                    if (viewIndex1 == VIEW_LIST) {
                        mSurface = null;
                        mediaPlayer = null;
                        textureId_videoId = -1;
                        viewIndex = VIEW_LIST;
                    } else if (viewIndex1 == VIEW_VIDEO_LOCAL) {
                        mSurface = null;
                        mediaPlayer = null;
                        textureId_videoId = -1;
                        viewIndex = VIEW_VIDEO_LOCAL;
                    }
                }
            } else if (viewIndex == VIEW_LIST) {
                // Back to home: tab and paging are reset so the next tab opens on page 1 at rest.
                viewTitlePositon = 0;
                page = 1;
                pageIndex = 0;
                listPageTranslateX = 0;
                listPageRotate = 0;
                currentKind = -1;
                viewIndex = VIEW_MAIN;
            } else if (viewIndex == VIEW_VIDEO_LOCAL) {
                pageIndex = 0;
                listPageTranslateX = 0;
                listPageRotate = 0;
                currentKind = -1;
                viewIndex = VIEW_MAIN;
            } else if (viewIndex == VIEW_VIDEO_DETAIL) {
                // Detail back to list; the next detail view shows the spinner until its textures
                // are rebuilt.
                viewIndex = VIEW_LIST;
                isDrawVideoDetail = false;
            }
        }
    }

    /**
     * Acts on a confirm press using the focus flags written during the last drawn frame. Home
     * opens a catalog tab or the local list; lists switch tab, page or open the gazed item;
     * playback drives volume, brightness, play state, seeking, lock, menu and replay; detail plays
     * or goes back. Branches that change viewIndex take effect on the next frame.
     */
    public void onConfirm() {
        if (viewIndex == VIEW_MAIN) {
            // The exit button wins over the tiles. Tiles 0 to 4 open layout tab i through
            // homeData, but only once the layout has arrived.
            if (focusVideoView[5]) {
                onBackPressed();
            } else if (focusFirstView[0]) {
                viewIndex = VIEW_LIST;
                if (tabInfos != null && tabInfos.size() != 0) {
                    homeData(0);
                }
            } else if (focusFirstView[1]) {
                viewIndex = VIEW_LIST;
                if (tabInfos != null && tabInfos.size() != 0) {
                    homeData(1);
                }
            }else if (focusFirstView[2]) {
                viewIndex = VIEW_LIST;
                if (tabInfos != null && tabInfos.size() != 0) {
                    homeData(2);
                }
            }else if (focusFirstView[3]) {
                viewIndex = VIEW_LIST;
                if (tabInfos != null && tabInfos.size() != 0) {
                    homeData(3);
                }
            }else if (focusFirstView[4]) {
                viewIndex = VIEW_LIST;
                if (tabInfos != null && tabInfos.size() != 0) {
                    homeData(4);
                }
            }
            else if (focusFirstView[5]) {
                // Tile 5 reads MediaStore on this thread; with no videos the screen stays on home.
                refreshList = true;
                videos = getVideoList();
                if (videos.size() != 0) {
                    refreshList = false;
                    viewIndex1 = VIEW_VIDEO_LOCAL;
                    viewIndex = VIEW_VIDEO_LOCAL;
                }
            }
        } else if (viewIndex == VIEW_LIST || viewIndex == VIEW_VIDEO_LOCAL) {
            // Choosing a tab resets paging, empties the list and fetches its page 1.
            for (int i = 0; i < titles.size(); i++) {
                if (focusTitleView[i]) {
                    pageIndex = 0;
                    listPageTranslateX = 0;
                    listPageRotate = 0;
                    currentKind = -1;
                    viewTitlePositon = i;
                    page = 1;
                    synchronized (videoList) {
                        videoList.clear();
                    }
                    getTypeData(viewTitlePositon);
                }
            }
            // Floor buttons come first; a page turn also happens when the gaze is on a page and
            // the head is turned past 0.6 rad (about 34 degrees): positive yaw goes left, negative
            // goes right.
            if (focusListView[0]) {
                onBackPressed();
            } else if (focusListView[1] || (isLooking && headAngle[1] > 0.6f)) {
                if (!isDownloadBk) {
                    goLeft();
                }
            } else if (focusListView[2] || (isLooking && headAngle[1] < -0.6f)) {
                if (!isDownloadBk) {
                    goRight();
                }
            } else if (!focusListView[3] && (viewPositon > -1)) {
                // A gazed cell: catalog items open the detail screen, local files play at once.
                if (viewIndex == VIEW_LIST) {
                    if (videoList.size() != 0) {
                        videoEntity = videoList.get(viewPositon);
                        if (videoEntity != null) {
                            viewIndex = VIEW_VIDEO_DETAIL;
                            // Detail textures need the GL thread; isDrawVideoDetail is raised only
                            // after all are built.
                            queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    videoTitleTextureId = Utils.initTexture(Utils.generateStr(Utils.subStringCN(videoEntity.getTitle(), 32), 40f, getResources().getColor(R.color.white), 500, 48, true));
                                    videoActorTextureIid = Utils.initTexture(Utils.generateStr(Utils.subStringCN(getResources().getString(R.string.video_actor, videoEntity.getActor()), 30), 28f, getResources().getColor(R.color.text_dark), 500, 40, true));
                                    videoDirectorTextureId = Utils.initTexture(Utils.generateStr(Utils.subStringCN(getResources().getString(R.string.video_director, videoEntity.getDirector()), 30), 28f, getResources().getColor(R.color.text_dark), 500, 40, true));
                                    videoSizeTextureId = Utils.initTexture(Utils.generateStr(getResources().getString(R.string.video_size, vr.show.utils.Utils.getGeneralSizeString(videoEntity.getSize())), 28f, getResources().getColor(R.color.text_dark), 500, 40, true));
                                    videoDetailTextureId = Utils.initTexture(Utils.generateWLT(Utils.subStringCN(videoEntity.getDetail(), 190), 28f, getResources().getColor(R.color.text_dark), 720, 150, Layout.Alignment.ALIGN_NORMAL, false));
                                    isDrawVideoDetail = true;
                                }
                            });
                        }
                    }
                } else if (viewIndex == VIEW_VIDEO_LOCAL) {
                    // Format 0 matches no case in playVideo, so local files keep the current mode.
                    setType(1);
                    playVideo(videos.get(viewPositon).getPath(), 0);
                }
            }
        } else if (viewIndex == VIEW_VIDEO_PLAY) {
            if (!isDrawMenu) {
                if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                    // Flat modes: a confirm while locked only unlocks; with gaze on the control
                    // band the focused control acts; after the end the replay button restarts; any
                    // other confirm toggles the lock.
                    if (videoLock) {
                        videoLock = false;
                    } else if (focusVideoView[11]) {
                        if (focusVideoView[5]) {
                            focusVideoView[5] = false;
                            onBackPressed();
                        } else if (focusVideoView[4]) {
                            isDrawMenu = true;
                            isDrawMenuDecode = true;
                            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    }
                                }
                            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                                if (mediaPlayerVlc != null) {
                                    if (mediaPlayerVlc.isPlaying()) {
                                        mediaPlayerVlc.pause();
                                    }
                                }
                            }
                        } else if (focusVideoView[0]) {
                            volumeDown();
                        } else if (focusVideoView[1]) {
                            volumeUp();
                        } else if (focusVideoView[2]) {
                            // Brightness steps 0 to 8; the activity receives step * 42, e.g. step
                            // 5 gives 210.
                            if (brightIndex > 0) {
                                brightIndex--;
                                ((VRMainActivity) mContext).setScreenBrightness(brightIndex * 42);
                            }
                        } else if (focusVideoView[3]) {
                            if (brightIndex < 8) {
                                brightIndex++;
                                ((VRMainActivity) mContext).setScreenBrightness(brightIndex * 42);
                            }
                        } else if (focusVideoView[6]) {
                            // Play or pause: after the end it restarts from 0, otherwise it
                            // toggles.
                            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                                if (mediaPlayer != null) {
                                    if (videoFinish) {
                                        videoFinish = false;
                                        mediaPlayer.seekTo(0);
                                        mediaPlayer.start();
                                    } else if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                    } else {
                                        mediaPlayer.start();
                                    }
                                }
                            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                                if (mediaPlayerVlc != null) {
                                    if (videoFinish) {
                                        videoFinish = false;
                                        mediaPlayerVlc.stop();
                                        mediaPlayerVlc.start();
                                    } else if (mediaPlayerVlc.isPlaying()) {
                                        mediaPlayerVlc.pause();
                                    } else {
                                        mediaPlayerVlc.start();
                                    }

                                }
                            }

                        } else if (focusVideoView[7]) {
                            if (currentPosition != -1) {
                                if (currentPosition == videoList.size() - 1) {//如果播放到当前分页的最后一个
                                    currentPosition = 0;
                                    currentVideo = videoList.get(currentPosition);
                                    dataSource = currentVideo.getPath();
                                    currentDecodeMode = DECODE_MODE_HARDWARE;
                                    currentMode = Utils.getPrefInt(mContext, currentVideo
                                            .getPath(), -1);
                                    if (currentMode < 0) {
                                        currentMode = PLAY_MODE_2D;
                                    }
                                } else {
                                    currentPosition = currentPosition + 1;
                                    currentVideo = videoList.get(currentPosition);
                                    dataSource = currentVideo.getPath();
                                    currentDecodeMode = DECODE_MODE_HARDWARE;
                                    currentMode = Utils.getPrefInt(mContext, currentVideo
                                            .getPath(), -1);
                                    if (currentMode < 0) {
                                        currentMode = PLAY_MODE_2D;
                                    }
                                }
                                resetMediaPlayer();
                            }
                        } else if (focusVideoView[8]) {
                            // The seek fraction is (skew + width / 2) / width with the bar width
                            // of the mode: flat 18, so skew -4.5 gives 0.25, a quarter of the
                            // duration.
                            float progressWidth;
                            if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                                progressWidth = 18;
                            } else {
                                progressWidth = 7;
                            }
                            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.seekTo((int) (((videoDuration_skew + progressWidth / 2) / progressWidth) * mediaPlayer.getDuration()));
                                }
                            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                                if (mediaPlayerVlc != null) {
                                    mediaPlayerVlc.seekTo((int) (((videoDuration_skew + progressWidth / 2) / progressWidth) * (int) mediaPlayerVlc.getDuration()));
                                }
                            }

                        } else if (focusVideoView[12]) {
                            isPlayLoop = !isPlayLoop;
                            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.setLooping(isPlayLoop);
                                }
                            }

                        }
                    } else if (focusViewReplay[0] && videoFinish) {
                        focusViewReplay[0] = false;
                    } else if (focusViewReplay[1] && videoFinish) {
                        focusViewReplay[1] = false;
                        // Replay on the hardware player: looping is switched on for the restart
                        // and off again one second later through mHandler.
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                videoFinish = false;
                                mediaPlayer.setLooping(true);
                                mediaPlayer.start();
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.setLooping(false);
                                        }
                                    }
                                }, 1000);
                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                videoFinish = false;
                                mediaPlayerVlc.stop();
                                mediaPlayerVlc.start();
                            }
                        }
                    } else {
                        // A confirm away from every control locks the screen in front of the eyes.
                        videoLock = !videoLock;
                    }
                } else {
                    // Sphere modes: the first confirm opens the panel where the user looks; once
                    // open, a confirm acts on the focused control, and a confirm on nothing closes
                    // it.
                    if (!showControlView && (!videoFinish || isDrawErrorView)) {
                        // anchor the control panel where the user is looking
                        angleX = headAngle[0];
                        angleY = headAngle[1];
                        showControlView = true;
                    } else if (focusViewReplay[0] && videoFinish) {
                        focusViewReplay[0] = false;
                    } else if (focusViewReplay[1] && videoFinish) {
                        focusViewReplay[1] = false;
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                videoFinish = false;
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();

                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                videoFinish = false;
                                mediaPlayerVlc.stop();
                                mediaPlayerVlc.start();
                            }
                        }
                    } else if (focusVideoView[5]) {
                        focusVideoView[5] = false;
                        onBackPressed();
                    } else if (focusVideoView[4]) {
                        // Opening the menu pauses the active player; closing it resumes.
                        isDrawMenu = true;
                        isDrawMenuDecode = true;

                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                if (mediaPlayerVlc.isPlaying()) {
                                    mediaPlayerVlc.pause();
                                }
                            }
                        }
                    } else if (focusVideoView[0]) {
                        volumeDown();
                    } else if (focusVideoView[1]) {
                        volumeUp();
                    } else if (focusVideoView[2]) {
                        if (brightIndex > 0) {
                            brightIndex--;
                            ((VRMainActivity) mContext).setScreenBrightness(brightIndex * 42);
                        }
                    } else if (focusVideoView[3]) {
                        if (brightIndex < 8) {
                            brightIndex++;
                            ((VRMainActivity) mContext).setScreenBrightness(brightIndex * 42);
                        }
                    } else if (focusVideoView[6]) {
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                if (videoFinish) {
                                    videoFinish = false;
                                    mediaPlayer.seekTo(0);
                                    mediaPlayer.start();
                                } else if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                } else {
                                    mediaPlayer.start();
                                }
                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                if (videoFinish) {
                                    videoFinish = false;
                                    mediaPlayerVlc.stop();
                                    mediaPlayerVlc.start();
                                } else if (mediaPlayerVlc.isPlaying()) {
                                    mediaPlayerVlc.pause();
                                } else {
                                    mediaPlayerVlc.start();
                                }
                            }
                        }
                    } else if (focusVideoView[7]) {
                        if (currentPosition != -1) {
                            if (currentPosition == videoList.size() - 1) {
                                currentPosition = 0;
                                currentVideo = videoList.get(currentPosition);
                                dataSource = currentVideo.getPath();
                                currentDecodeMode = DECODE_MODE_HARDWARE;
                                currentMode = Utils.getPrefInt(mContext, currentVideo
                                        .getPath(), -1);
                                if (currentMode < 0) {
                                    currentMode = PLAY_MODE_2D;
                                }
                            } else {
                                currentPosition = currentPosition + 1;
                                currentVideo = videoList.get(currentPosition);
                                dataSource = currentVideo.getPath();
                                currentDecodeMode = DECODE_MODE_HARDWARE;
                                currentMode = Utils.getPrefInt(mContext, currentVideo
                                        .getPath(), -1);
                                if (currentMode < 0) {
                                    currentMode = PLAY_MODE_2D;
                                }
                            }
                            resetMediaPlayer();
                        }
                    } else if (focusVideoView[8]) {
                        float progressWidth;
                        if (currentMode == PLAY_MODE_2D || currentMode == PLAY_MODE_3D) {
                            progressWidth = 18;
                        } else {
                            progressWidth = 7;
                        }
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo((int) (((videoDuration_skew + progressWidth / 2) / progressWidth) * mediaPlayer.getDuration()));
                            }
                        } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                            if (mediaPlayerVlc != null) {
                                mediaPlayerVlc.seekTo((int) (((videoDuration_skew + progressWidth / 2) / progressWidth) * (int) mediaPlayerVlc.getDuration()));
                            }
                        }

                    } else if (focusVideoView[12]) {
                        isPlayLoop = !isPlayLoop;
                        if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                            if (mediaPlayer != null) {
                                mediaPlayer.setLooping(isPlayLoop);
                            }
                        }

                    } else {
                        showControlView = false;
                    }

                }
            } else {
                // Menu open: back, a play mode saved for this source, or a decoder choice.
                if (focusMenuFlags[8]) {
                    focusMenuFlags[8] = false;
                    onBackPressed();
                } else if (focusMenuFlags[0]) {//2d
                    currentMode = PLAY_MODE_2D;
                    saveModeAndPlay();
                } else if (focusMenuFlags[1]) {//3d
                    currentMode = PLAY_MODE_3D;
                    saveModeAndPlay();
                } else if (focusMenuFlags[2]) {//360 2d
                    currentMode = PLAY_MODE_360_2D;
                    focusVideoView[4] = false;
                    saveModeAndPlay();
                } else if (focusMenuFlags[3]) {//360 3d
                    currentMode = PLAY_MODE_360_3D;
                    focusVideoView[4] = false;
                    saveModeAndPlay();
                } else if (focusMenuFlags[4]) {//180 2d
                    currentMode = PLAY_MODE_180_2D;
                    saveModeAndPlay();
                } else if (focusMenuFlags[5]) {//180 3d
                    currentMode = PLAY_MODE_180_3D;
                    saveModeAndPlay();

                } else if (focusMenuFlags[6]) {//硬解码
                    // Switching decoder resets the players; the new mode takes effect when the
                    // next frame sets playback up again. Choosing the current one just resumes it.
                    if (currentDecodeMode != DECODE_MODE_HARDWARE) {
                        resetMediaPlayer();
                        currentDecodeMode = DECODE_MODE_HARDWARE;
                    } else {
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    }
                    isDrawMenu = false;
                } else if (focusMenuFlags[7]) {//软解码
                    if (currentDecodeMode != DECODE_MODE_SOFTWARE) {
                        resetMediaPlayer();
                        currentDecodeMode = DECODE_MODE_SOFTWARE;
                    } else {
                        if (mediaPlayerVlc != null && !mediaPlayerVlc.isPlaying()) {
                            mediaPlayerVlc.start();
                        }
                    }
                    isDrawMenu = false;
                }
            }
        } else if (viewIndex == VIEW_VIDEO_DETAIL) {
            // Platform 1 items carry a direct link; others first ask the server for a playable
            // URL, handled in onSuccess.
            if (isVideoPlay) {
                if (videoEntity != null) {
                    if (videoEntity.getPlatform() == 1) {
                        viewIndex1 = VIEW_LIST;
                        showControlView = false;
                        setType(1);
                        playVideo(videoEntity.getPlayLink(), videoEntity.getFormat());
                    } else {
                        isFromExternal = false;
                        // isFromExternal is cleared so onSuccess accepts the reply.
                        ApiCenter.getInstance().send(new ApiConstant.ApiGetPlatformUrl(videoEntity.getId(), "video"));
                    }
                }
            } else if (isVideoBack) {
                viewIndex = VIEW_LIST;
                isDrawVideoDetail = false;
            }
        }

    }

    /**
     * Persists the chosen mode under the current video's path, or else under dataSource, then
     * resumes through startPlay. Nothing is stored when the key is empty.
     */
    private void saveModeAndPlay() {
        if (currentVideo != null) {
            String path = currentVideo.getPath();
            if (path != null && !"".equals(path)) {
                Utils.setPrefInt(mContext, path, currentMode);
            }
        } else {
            if (!TextUtils.isEmpty(dataSource)) {
                Utils.setPrefInt(mContext, dataSource, currentMode);
            }
        }
        startPlay();
    }

    /**
     * Closes the menu, clears the finished state and resumes the active player when the menu was
     * opened from a control bar.
     */
    private void startPlay() {
        isDrawMenu = false;
        videoFinish = false;
        if (isDrawMenuDecode) {
            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                if (mediaPlayerVlc != null) {
                    mediaPlayerVlc.start();
                }
            }
        }
    }

    /**
     * Step to music stream volume: steps 0 to 3 give 0, 2, 4 and 6; steps 4 to 8 give 9, 12, 15,
     * 18 and 21. Flags 0 asks for no system volume UI.
     */
    private void setStreamVolume() {
        if (volumeIndex < 4) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex * 2, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeIndex - 3) * 3 + 6, 0);
        }
    }

    /**
     * Only on the playback screen, capped at step 8.
     */
    public void volumeUp() {
        if (volumeIndex < 8 && viewIndex == VIEW_VIDEO_PLAY) {
            volumeIndex++;
            setStreamVolume();
        }
    }

    /**
     * Only on the playback screen, with a floor at step 0.
     */
    public void volumeDown() {
        if (volumeIndex > 0 && viewIndex == VIEW_VIDEO_PLAY) {
            volumeIndex--;
            setStreamVolume();
        }
    }

    /**
     * Steps one page back on either list screen and starts the slide; on page 0 nothing happens.
     */
    public void goLeft() {
        if ((viewIndex == VIEW_LIST || viewIndex == VIEW_VIDEO_LOCAL) && pageIndex > 0) {
            pageIndex--;
            showAnim = true;
            animStartTime = System.currentTimeMillis();
            pageIndexDec = true;

        }

    }

    /**
     * Steps one page forward and starts the slide. On the catalog list, landing where pageIndex %
     * 3 == 2 fetches the next server page while page is below maxPage: at page 2, items 12 to 17
     * of the first 18, server page 2 is requested and appended as items 18 to 35.
     */
    public void goRight() {
        if (viewIndex == VIEW_LIST) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
                showAnim = true;
                animStartTime = System.currentTimeMillis();
                pageIndexDec = false;
                if (pageIndex % 3 == 2) {
                    if (page < maxPage) {
                        page++;
                        getTypeData(viewTitlePositon);
                    }
                }
            }
        } else if (viewIndex == VIEW_VIDEO_LOCAL) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
                showAnim = true;
                animStartTime = System.currentTimeMillis();
                pageIndexDec = false;
            }
        }
    }

    /**
     * Gaze hit test. Takes the origin of the current model matrix through headView into head space
     * and measures its yaw and pitch off the -z axis; a hit is when both lie within the
     * half-angles a width x height box subtends at radius. Scaling does not move the origin, so it
     * must follow the object's translate and rotate. A 3.2-wide cell at radius 10 allows atan(1.6
     * / 10), about 9.1 degrees.
     */
    private boolean isLookingAtObject(float width, float height, float radius) {
        float[] initVec = {0, 0, 0, 1.0f};
        float[] objPositionVec = new float[4];
        double yaw1 = Math.atan2(width / 2, Math.abs(radius));
        double pitch1 = Math.atan2(height / 2, Math.abs(radius));
        Matrix.multiplyMM(modelView, 0, headView, 0, MatrixState.getMMatrix(), 0);
        Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);
        // Both angles are measured from straight ahead, so an object behind the head gives angles
        // near 180 degrees and never hits.
        float pitch = (float) Math.atan2(objPositionVec[1], -objPositionVec[2]);
        float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);
        return Math.abs(yaw) < Math.abs(yaw1) && Math.abs(pitch) < Math.abs(pitch1);
    }

    /**
     * Decodes a raw resource bitmap, first reading only its bounds to choose a sample size that
     * fits about 2000 x 1000.
     */
    public static Bitmap getBackground(Context mContext, int resId) {
        InputStream is = mContext.getResources().openRawResource(resId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        options.inSampleSize = calculateInSampleSize(options, 2000, 1000);
        options.inJustDecodeBounds = false;
        Bitmap temp = BitmapFactory.decodeStream(is, null, options);
        return temp;
    }

    /**
     * Rounds each side's ratio to the target and takes the larger: 4096 x 2048 gives 2, 8000 x
     * 2000 gives 4, and anything within 2000 x 1000 gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Both return cached values, refreshed at most every 800 ms.
     */
    private int getMedialCurPos() {
        doRefreshMediaCache();
        return cacheMediaCurPos;
    }

    private int getMediaTotalPos() {
        doRefreshMediaCache();
        return cacheMediaTotalPos;
    }

    @Override
    public void onMediaScanUpdate(Video video) {
    }

    @Override
    public void onMediaScanResult(List<Video> list) {
        if (list != null && list.size() > 0) {
        }
    }

    /**
     * Stops, releases and nulls both players; used on teardown by onDestory.
     */
    public void releaseMediaPlayer() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayerVlc != null) {
            mediaPlayerVlc.stop();
            mediaPlayerVlc.release();
            mediaPlayerVlc = null;
        }
    }

    /**
     * Stops both players, resetting the hardware one, and clears the playback flags, so the next
     * drawVideoPlayScene pass sets up playback again from dataSource. Callers may change
     * currentDecodeMode after this call, since the rebuild waits for that frame.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        if (mediaPlayerVlc != null) {
            mediaPlayerVlc.stop();
        }
        videoInitOk = false;
        videoFinish = false;
        isPlayLoop = false;
        isDrawVideoBtnView = false;
        isDrawVideoView = false;
        isDrawErrorView = false;
    }

    /**
     * May run on any thread, but updateTexImage must run on the GL thread that owns the texture,
     * so it is queued for onPreFrame.
     */
    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        synchronized (queue) {
            queue.add(new Runnable() {
                @Override
                public void run() {
                    surfaceTexture.updateTexImage();
                }
            });
        }
    }

    /**
     * Unregisters from ApiCenter and releases both players.
     */
    public void onDestory() {
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
        releaseMediaPlayer();
    }

    /**
     * Pauses both players along with the GL surface.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Ends the stop-loop in runnable; onResume starts a new one.
        threadFlag = false;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (mediaPlayerVlc != null) {
            mediaPlayerVlc.pause();
        }
    }

    /**
     * Restarts the stop loop only if onPause ended it, so a second loop is not started.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!threadFlag) {
            threadFlag = true;
            new Thread(runnable).start();
        }
    }

    /**
     * Handles ApiCenter replies by API path: the layout fills tabInfos; a catalog page for the
     * current sid appends to videoList and clears refreshList; a video link reply, ignored when
     * isFromExternal, starts playback of the parsed URL or of its pieces.
     */
    @Override
    public void onSuccess(ApiResponse result) {
        if (result != null) {
            if (result.getApiPath().equals("vr/AppLayoutAction")) {
                tabInfos = ApiResponse.getAllVideoData(result.getResult());
            } else if ("vr/CatalogListAction".equals(result.getApiPath()) && result.getCatalogId() == sid) {
                // Only replies for the current sid reach here.
                cataLogData = result.getCataLogInfo(result.getCatalogId(), 1);

                if (cataLogData != null) {
                    SubData subData = cataLogData.getSubData();
                    maxPage = subData.getPageCount();
                    List<SubItemData> subItemDatas = subData.getList();
                    if (subItemDatas.size() != 0 && subItemDatas != null) {
                        for (SubItemData item : subItemDatas) {
                            VideoEntity videoEntity = Utils.fromSubListItemToVideo(item);

                            synchronized (videoList) {
                                videoList.add(videoEntity);
                            }
                        }
                    }
                    refreshList = false;
                } else {
                    refreshList = false;
                }
            } else if ("vr/VideoLinkAction".equals(result.getApiPath()) && !isFromExternal) {
                try {
                    JSONObject json = new JSONObject(result.getResult());
                    JSONObject data = json.getJSONObject("videoSource");
                    int resCode = data.getInt("resCode");
                    // Only resCode 1 is acted on; other codes leave the detail screen as it is.
                    if (resCode == 1) {
                        boolean isPieces = data.getBoolean("isPieces");
                        String parsedUrl = data.getString("parsedUrl");
                        String pieceTime = data.getString("pieceTime");
                        LogUtil.log(parsedUrl);
                        // A single piece plays as type 1 with the entity's format.
                        if (!isPieces) {
                            viewIndex1 = VIEW_LIST;
                            setType(1);
                            playVideo(parsedUrl, videoEntity.getFormat());
                        } else {
                            // Pieces: comma-separated URLs and piece times; each time is divided
                            // by 1000, e.g. "30000,45000" becomes {30, 45}.
                            String[] urls = parsedUrl.split(",");
                            String[] timeStr = pieceTime.split(",");
                            int[] times = null;
                            if (timeStr.length > 0) {
                                times = new int[timeStr.length];
                                for (int i = 0; i < timeStr.length; i++) {
                                    times[i] = Integer.parseInt(timeStr[i]) / 1000;
                                }
                            }
                            // viewIndex1 is set so back returns to the catalog list.
                            viewIndex1 = VIEW_LIST;
                            setType(2);
                            playVideo(urls, times, videoEntity.getFormat());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * A failed catalog request only stops the spinner; the list then shows its no-data label.
     */
    @Override
    public void onFailed(String apiPath, Throwable ex) {
        if ("vr/CatalogListAction".equals(apiPath)) {
            refreshList = false;
        }
    }

    /**
     * Horizontal offset of the gaze from the current model origin, measured on a plane at distance
     * radius. With yaw as the origin's angle off the gaze, the result is |x - radius *
     * tan(atan2(x, radius) - yaw)|, positive when yaw is negative. For x 0, radius 10 and yaw -0.1
     * rad it gives 10 * tan(0.1) = 1.003.
     */
    private float getLookingSkew(float radius, float x) {
        float[] initVec = {0, 0, 0, 1.0f};
        float[] objPositionVec = new float[4];
        Matrix.multiplyMM(modelView, 0, headView, 0, MatrixState.getMMatrix(), 0);
        Matrix.multiplyMV(objPositionVec, 0, modelView, 0, initVec, 0);
        float yaw = (float) Math.atan2(objPositionVec[0], -objPositionVec[2]);
        if (yaw < 0) {
            return (float) Math.abs(x - (radius * Math.tan(Math.atan2(x, radius) - yaw)));
        } else {
            return -(float) Math.abs(x - (radius * Math.tan(Math.atan2(x, radius) - yaw)));
        }
    }

    /**
     * At most every 800 ms, reads the position and playing state from the active player, clamps
     * the position to the cached total and renders it as a 256 x 128 text bitmap. Before the total
     * is known it is 0, so the position shows as 0.
     */
    private void doRefreshMediaCache() {
        long systime = System.currentTimeMillis();
        if (systime - lastUptPosMills > 800) {
            if (currentDecodeMode == DECODE_MODE_HARDWARE) {
                if (mediaPlayer != null) {
                    this.cacheMediaCurPos = (int) mediaPlayer.getCurrentPosition();
                    isMediaPlaying = mediaPlayer.isPlaying();
                }

            } else if (currentDecodeMode == DECODE_MODE_SOFTWARE) {
                if (mediaPlayerVlc != null) {
                    this.cacheMediaCurPos = (int) mediaPlayerVlc.getCurrentPosition();
                    isMediaPlaying = mediaPlayerVlc.isPlaying();
                }

            }
            // The clamp keeps the marker and the played fraction within the bar.
            if (cacheMediaCurPos > cacheMediaTotalPos) {
                cacheMediaCurPos = cacheMediaTotalPos;
            }
            // Only a bitmap is made here; the control bars turn it into a texture on the GL
            // thread.
            cacheMediaTimeTxt = Utils.millisToString(cacheMediaCurPos, false);
            cacheMediaTimeBmp = Utils.generateWLT(cacheMediaTimeTxt, 40.0f,
                    mContext.getResources().getColor(R.color.white), 256, 128, Layout.Alignment.ALIGN_CENTER);

            lastUptPosMills = systime;
        }
    }

    /**
     * Queries MediaStore for external videos and builds one Video per row into a new list. If the
     * query returns null, the previous list is returned unchanged.
     */
    public List<Video> getVideoList() {
        Cursor cursor = mContext.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null,
                null, null);
        if (cursor != null) {
            list = new ArrayList<Video>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
                String displayName = cursor.getString(cursor
                        .getColumnIndexOrThrow(Media.DISPLAY_NAME));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(Media.MIME_TYPE));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                // Duration is read as int and widened to long.
                long duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(Media.SIZE));
                Video video = new Video(id, title, album, artist, displayName, mimeType, path,
                        size, duration);
                LogUtil.log(video.toString());
                list.add(video);
            }
            cursor.close();
        }
        return list;
    }
}
