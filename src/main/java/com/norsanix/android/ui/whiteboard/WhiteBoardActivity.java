/*
 * Runs the live board. Single-finger touches pass through the inverse zoom matrix into the drawing
 * or attachment view, and each stroke, shape, image or page change is stamped and sent as a
 * SEND_WHITEBOARD_DATA local broadcast. Incoming notifications go through sessionReceiver into
 * render, page rebuilds, upload steps or the end of the session. Startup runs in order: history is
 * fetched first, then on its success or failure the board connects and asks for total boards,
 * whose reply asks for the latest items of the current board. pages, currentBoardIndex and
 * maxBoardIndex are shared by page handling, rendering and sending. In mocked mode no receiver is
 * registered and nothing is broadcast.
 */
package com.norsanix.android.ui.whiteboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.norsanix.Utilities.FileUtils;
import com.norsanix.Utilities.WhiteboardConstants.ActionType;
import com.norsanix.Utilities.WhiteboardConstants.ShapeType;
import com.norsanix.Utilities.fileupload.BucketUploadObject;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.authentication.UserParcel;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.SessionParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.reporting.GoogleSessionsAnalyticsTracker;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.common.PalmRestView;
import com.norsanix.android.ui.common.ProgressView;
import com.norsanix.android.ui.common.ZoomDragLayout;
import com.norsanix.android.ui.common.ZoomDragView;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.doodleview.DrawingView;
import com.norsanix.android.ui.session.CountUpDownTimerView;
import com.norsanix.android.ui.whiteboard.floatingactions.FloatingActionsMenu;
import com.norsanix.android.ui.whiteboard.shc.SHCActivity;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * The live session screen: the shared board (strokes, shapes, images, pages) synced through the
 * session broadcasts, and the connect drawer (chat, call) in ConnectProfileFragment. It returns
 * result 100 with the session under "session" once the session has ended.
 */
public class WhiteBoardActivity extends AppCompatActivity implements ZoomDragView.ZoomDragDispatchHandler,
        DrawingView.DrawingViewListener, AttachmentLayout.ResizeListener, CustomScrollView.OnCustomScrollListener,
        BirdEyeView.LenseMoveEvents, WhiteboardPageListAdapter.PageViewListener,
        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, ConnectProfileFragment.EventListener,
        PalmRestView.TouchEventDispatcher {
    private static final String TAG = WhiteBoardActivity.class.getSimpleName();
    /**
     * Prefix for every outgoing request and incoming notification; the receiver strips it with
     * substring so it can switch on the bare name.
     */
    private static final String ACTION = "com.norsanix.session.action.";
    /**
     * These codes tell board-camera, chat-camera and gallery results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_CHAT_CAMERA = 2, REQUEST_GALLERY = 111;

    /**
     * Label of the stroke being drawn; DrawingView tags each new local stroke with it.
     */
    public static String currentTransactionId = "";

    /**
     * The ButterKnife fields are bound in onCreate and unbound after super.onDestroy.
     */
    @Bind(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @Bind(R.id.view_count_down_timer)
    CountUpDownTimerView countUpDownTimerView;
    @Bind(R.id.view_connect_icon)
    ConnectIconView connectIconView;
    @Bind(R.id.view_zoom_progress)
    ProgressView zoomProgressView;
    @Bind(R.id.view_birdeye)
    BirdEyeView whiteboardPreview;
    @Bind(R.id.view_palm_rest)
    PalmRestView viewPalmRest;

    private ZoomDragLayout zoomDragLayout;
    private CustomScrollView scrollView;
    private AttachmentLayout attachmentLayout;
    private DrawingView drawingView;
    private View writingToolsLayout, deleteImageButton;
    private FloatingActionsMenu eraserMenu, resizeMenu, selectedMenu;
    private ConnectProfileFragment connectProfileFragment;
    private ISessionAnalyticsTracker analyticsTracker;
    private LocalBroadcastManager broadcastManager;

    /**
     * sessionParcel comes from readSession, which MockWhiteBoardActivity replaces with a demo
     * session.
     */
    protected SessionParcel sessionParcel;
    protected UserParcel userParcel;
    /**
     * The order of this list is the display order and gives each board its sequence number;
     * WhiteboardPage.id holds the board index.
     */
    private final ArrayList<WhiteboardPage> pages = new ArrayList<>();
    private WhiteboardPageListAdapter pageListAdapter;
    /**
     * Index of the board on screen; it is stamped on every outgoing item, and render uses it to
     * drop other boards' items.
     */
    private int currentBoardIndex = 1;
    /**
     * Highest board index handed out; addPage takes the next one so indices stay unique. Both
     * fields start at 1 to match the first page made in onCreate.
     */
    private int maxBoardIndex = 1;
    private int screenWidth, screenHeight;
    /**
     * Inverse of the current zoom and drag matrix, kept by onApplyMatrix and applied to touches so
     * they reach the drawing and attachment views in board coordinates.
     */
    private final Matrix touchMatrix = new Matrix();
    private final Random random = new Random();
    /**
     * resizeMode sends touches to the attachment layout instead of the drawing view.
     * connectRequested makes CONNECT_WHITEBOARD go out only once, and callOngoing decides whether
     * a reconnect redials.
     */
    private boolean resizeMode, connectRequested, callOngoing;
    /**
     * The single tracked image upload: addImageToBoard sets both fields, the receiver's upload
     * cases advance the task, and a fetched URL or a failure clears it.
     */
    private WhiteBoardImageUploadTask uploadTask;
    private WhiteboardParcel uploadParcel;

    /**
     * Builds the launch intent with the extras that onCreate and readSession read back.
     */
    public static Intent createIntent(Context context, SessionParcel sessionParcel, UserParcel userParcel) {
        Intent intent = new Intent(context, WhiteBoardActivity.class);
        intent.putExtra("session", sessionParcel);
        intent.putExtra("user_data", userParcel);
        return intent;
    }

    /**
     * The mocked board (MockWhiteBoardActivity) draws locally only: nothing is sent to the session.
     */
    protected boolean isMocked() {
        return false;
    }

    /**
     * Reads the session from the launch extras; the mocked subclass builds one instead.
     */
    protected SessionParcel readSession() {
        return getIntent().getParcelableExtra("session");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_board);
        ButterKnife.bind(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The mocked launch passes the user under "userId" and the real one under "user_data"; a
        // missing user leaves userParcel null.
        userParcel = getIntent().getParcelableExtra(isMocked() ? "userId" : "user_data");
        sessionParcel = readSession();
        analyticsTracker = new GoogleSessionsAnalyticsTracker(BaseApp.getTracker());
        analyticsTracker.setCategory(isMocked() ? "TRY_WHITEBOARD" : "WHITEBOARD");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Seeds the id for the first local stroke before any drawing can start.
        currentTransactionId = newId();

        zoomDragLayout = (ZoomDragLayout) findViewById(R.id.zoom_drag_layout);
        zoomDragLayout.setZoomDragDispatchHandler(this);
        scrollView = (CustomScrollView) findViewById(R.id.wb_scroll_view);
        scrollView.setCustomScrollListener(this);
        scrollView.setEnableScrolling(false);
        attachmentLayout = (AttachmentLayout) findViewById(R.id.attachment_layout);
        attachmentLayout.setListener(this);
        attachmentLayout.setResizeListener(this);
        attachmentLayout.setOnPostDrawListener(whiteboardPreview);
        drawingView = (DrawingView) findViewById(R.id.drawing_view);
        drawingView.setListener(this);
        whiteboardPreview.setLenseMoveEvents(this);
        viewPalmRest.setTouchEventDispatcher(this);
        // The palm rest overlay is shown whenever the stored palm rest time is not -1.
        viewPalmRest.setVisibility(BaseApp.getPalmRestEnabledTime() != -1L ? View.VISIBLE : View.GONE);
        initTools();

        // First page: board index 1, selected, page number 1, matching the initial
        // currentBoardIndex and maxBoardIndex.
        pages.add(new WhiteboardPage(1, true, 1));
        pageListAdapter = new WhiteboardPageListAdapter(this, pages, this);
        RecyclerView pageList = (RecyclerView) findViewById(R.id.wb_page_list);
        pageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pageList.setAdapter(pageListAdapter);
        findViewById(R.id.wb_add_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPage();
            }
        });

        connectIconView.setImageUrl(sessionParcel.getParticipantProfilePicUrl());
        // The mocked board counts up from now. A real session counts down the milliseconds to its
        // end time, so an end 30 minutes away starts at 1,800,000.
        if (isMocked()) {
            countUpDownTimerView.setCountUpFrom(System.currentTimeMillis());
        } else {
            countUpDownTimerView.setTimeRemainingInMs(sessionParcel.getEndTime() - System.currentTimeMillis());
        }

        // After a recreation the fragment manager already holds the drawer fragment, so it is
        // reused rather than added twice. The listener and tracker are set in both cases so they
        // point at this activity instance.
        connectProfileFragment = (ConnectProfileFragment) getSupportFragmentManager().findFragmentById(R.id.connect_drawer);
        if (connectProfileFragment == null) {
            connectProfileFragment = ConnectProfileFragment.newInstance(userParcel, sessionParcel, isMocked());
            getSupportFragmentManager().beginTransaction().replace(R.id.connect_drawer, connectProfileFragment).commit();
        }
        connectProfileFragment.setEventListener(this);
        connectProfileFragment.setAnalyticsTracker(analyticsTracker);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                connectProfileFragment.onVisibilityChanged(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                connectProfileFragment.onVisibilityChanged(false);
            }
        });

        if (!isMocked()) {
            // The receiver is registered before the history request so that its reply can be
            // handled.
            registerSessionReceiver();
            // History first: the board state machine loads it before the socket connects.
            sendSessionAction("FETCH_HISTORY_WHITEBOARD_DATA", null);
            // The SHC screen opens once per fresh start and not again after a recreation.
            if (savedInstanceState == null) {
                startActivity(SHCActivity.createIntent(this, sessionParcel));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FOCUS_JOIN and FOCUS_LEFT tell the session whether this screen is in the foreground; the
        // mocked board sends neither.
        sendSessionAction("FOCUS_JOIN", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendSessionAction("FOCUS_LEFT", null);
    }

    @Override
    protected void onDestroy() {
        if (!isMocked()) {
            broadcastManager.unregisterReceiver(sessionReceiver);
            // DISCONNECT_WHITEBOARD goes out only when the activity is really closing, so a
            // rotation keeps the board connection.
            if (isFinishing()) {
                sendSessionAction("DISCONNECT_WHITEBOARD", null);
            }
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open connect drawer and only then leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    void onShowDrawer() {
        drawerLayout.openDrawer(GravityCompat.END);
        // Opening the drawer counts as reading the chat, so the unread badge resets.
        connectIconView.setUnreadMessageCount(0);
        analyticsTracker.sessionChatWindowOpened();
    }

    /**
     * Java's % keeps the sign of nextLong, so the remainder lies strictly between -10^14 and 10^14
     * and the id falls in 5100000000000001..5299999999999999, always sixteen digits. For example,
     * 123 gives "5200000000000123" and -123 gives "5199999999999877".
     */
    private String newId() {
        return String.valueOf(random.nextLong() % 100000000000000L + 5200000000000000L);
    }

    /**
     * Sends a session request carrying session_id plus the given extras; the mocked board sends
     * nothing.
     */
    private void sendSessionAction(String action, Bundle extras) {
        if (isMocked()) {
            return;
        }
        Intent intent = new Intent(ACTION + action);
        // A caller's bundle is reused, so session_id is written into it.
        Bundle bundle = extras != null ? extras : new Bundle();
        bundle.putLong("session_id", sessionParcel.getSessionId());
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stamps the parcel in place with session, user, board and screen data, then sends it as
     * SEND_WHITEBOARD_DATA. The caller's parcel is changed by the call, and the mocked board sends
     * nothing.
     */
    private void sendWhiteboardParcel(WhiteboardParcel parcel) {
        if (isMocked()) {
            return;
        }
        parcel.mSessionId = sessionParcel.getSessionId();
        parcel.mUserId = userParcel.getUserId();
        parcel.mContext = "whiteboard";
        parcel.mTimeStamp = System.currentTimeMillis();
        // The board index and sequence come from currentBoardIndex at send time, which is why
        // addPage switches it around its CREATEBOARD send.
        parcel.mBoardIndex = currentBoardIndex;
        // The sequence is the 1-based position of the page matching a probe built from
        // currentBoardIndex; with no match, indexOf returns -1 and the sequence is 0.
        parcel.mBoardSequence = pages.indexOf(new WhiteboardPage(currentBoardIndex, false, 0)) + 1;
        // Sending the screen size lets a receiver scale by its own width, as render does.
        parcel.mBoardWidth = screenWidth;
        parcel.mBoardHeight = screenHeight;
        parcel.isLocal = true;
        Bundle bundle = new Bundle();
        bundle.putParcelable("whiteboard_data", parcel);
        Intent intent = new Intent(ACTION + "SEND_WHITEBOARD_DATA");
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    ////////////////////
    // Pages
    ////////////////////

    private void addPage() {
        // Example: with pages for boards 1 and 2 and maxBoardIndex 2, the new page gets board 3
        // and page number 3.
        maxBoardIndex++;
        pages.add(new WhiteboardPage(maxBoardIndex, false, pages.size() + 1));
        analyticsTracker.pageCreated(pages.size());
        WhiteboardParcel parcel = new WhiteboardParcel();
        parcel.id = newId();
        parcel.mActionType = ActionType.CREATEBOARD.toString();
        // currentBoardIndex is briefly set to the new board so the CREATEBOARD item is stamped
        // with it and its sequence. It is then restored before showBoard makes the switch and
        // sends CHANGEBOARD.
        int previous = currentBoardIndex;
        currentBoardIndex = maxBoardIndex;
        sendWhiteboardParcel(parcel);
        currentBoardIndex = previous;
        showBoard(maxBoardIndex);
    }

    @Override
    public void onPageSelected(int position) {
        WhiteboardPage page = pages.get(position);
        // Tapping the page already shown does nothing, so no CHANGEBOARD or reload is sent.
        if (page.id != currentBoardIndex) {
            analyticsTracker.pageChanged(page.pageNumber);
            showBoard(page.id);
        }
    }

    /**
     * Makes the board current, tells the other side (CHANGEBOARD) and loads its stored content.
     */
    private void showBoard(int boardIndex) {
        // The index is set first so the CHANGEBOARD item carries the new board. The canvas is
        // cleared before GET_LATEST_WHITEBOARD_DATA so its reply draws on an empty board.
        currentBoardIndex = boardIndex;
        for (WhiteboardPage page : pages) {
            page.selected = page.id == boardIndex;
        }
        pageListAdapter.notifyDataSetChanged();
        WhiteboardParcel parcel = new WhiteboardParcel();
        parcel.id = newId();
        parcel.mActionType = ActionType.CHANGEBOARD.toString();
        sendWhiteboardParcel(parcel);
        clearBoard();
        Bundle bundle = new Bundle();
        bundle.putInt("board_index", boardIndex);
        sendSessionAction("GET_LATEST_WHITEBOARD_DATA", bundle);
    }

    private void clearBoard() {
        // Clears strokes, attachments and zoom so a newly shown board starts blank and unzoomed.
        drawingView.clearCanvas();
        attachmentLayout.removeAllSelectors();
        zoomDragLayout.reset();
    }

    /**
     * Rebuilds the page list from the replayed board events (sorted by sequence) and shows the
     * board the last event touched.
     */
    private void onTotalBoards(ArrayList<WhiteboardParcel> boards, int boardIndex, int largestIndex) {
        // Pages are numbered 1, 2, 3 in the order the events arrive, and only the entry whose
        // board index equals boardIndex is selected.
        pages.clear();
        int number = 1;
        for (WhiteboardParcel board : boards) {
            pages.add(new WhiteboardPage(board.mBoardIndex, board.mBoardIndex == boardIndex, number++));
        }
        // maxBoardIndex is at least 1, so with largestIndex 0 the next addPage still creates board
        // 2.
        maxBoardIndex = Math.max(largestIndex, 1);
        currentBoardIndex = boardIndex;
        pageListAdapter.notifyDataSetChanged();
        clearBoard();
        Bundle bundle = new Bundle();
        bundle.putInt("board_index", boardIndex);
        sendSessionAction("GET_LATEST_WHITEBOARD_DATA", bundle);
    }

    ////////////////////
    // Rendering
    ////////////////////

    /**
     * Draws one board item. Board events refresh the page list; items of other boards are only
     * stored (they show when that board is opened).
     */
    private void render(WhiteboardParcel parcel) {
        // Null items and items without an action are skipped. Otherwise the action must name an
        // ActionType constant, since valueOf throws on any other string.
        if (parcel == null || parcel.mActionType == null) {
            return;
        }
        ActionType actionType = ActionType.valueOf(parcel.mActionType);
        switch (actionType) {
            // Board events draw nothing; they ask for GET_TOTAL_BOARDS, whose reply rebuilds the
            // page list and reloads the current board.
            case CREATEBOARD:
            case CHANGEBOARD:
            case MOVEBOARD:
            case DELETEBOARD:
                sendSessionAction("GET_TOTAL_BOARDS", null);
                return;
            case DISCONNECT:
                return;
            default:
                break;
        }
        if (parcel.mBoardIndex != currentBoardIndex) {
            return;
        }
        // REMOVEALL wipes the current board's strokes and attachments but leaves the zoom as it
        // is.
        if (actionType == ActionType.REMOVEALL) {
            drawingView.clearCanvas();
            attachmentLayout.removeAllSelectors();
            return;
        }
        // Coordinates are scaled by the width ratio: a sender 1080 wide shown on a screen 720 wide
        // gives 0.667, and a missing or non-positive width keeps 1.
        float scale = parcel.mBoardWidth > 0 ? (float) screenWidth / parcel.mBoardWidth : 1.0f;
        // An item with no shape type is treated as a freehand stroke.
        ShapeType shapeType = parcel.mShapeType == null ? ShapeType.DRAW : ShapeType.valueOf(parcel.mShapeType);
        // own marks strokes that came from this user; with no user it is false.
        boolean own = userParcel != null && userParcel.getUserId().equals(parcel.mUserId);
        if (ShapeType.DRAW == shapeType || ShapeType.ERASER == shapeType) {
            // A stroke REMOVE clears the remote strokes from the drawing view, and a stroke with
            // no points draws nothing.
            if (actionType == ActionType.REMOVE) {
                drawingView.clearRemoteStrokes();
            } else if (!parcel.mCoordinateList.isEmpty()) {
                // Eraser strokes are painted in white.
                String color = ShapeType.ERASER == shapeType ? "#FFFFFF" : parcel.mColor;
                drawingView.drawPoints(parcel.mCoordinateList, parcel.id, color, parcel.mSize, scale, own);
            }
        } else {
            // Shapes and images become models in the attachment layout, scaled the same way.
            attachmentLayout.setModel(new WhiteboardViewModel(scale, parcel));
        }
    }

    ////////////////////
    // Tools (as in DrawingViewActivity, with every change sent to the session)
    ////////////////////

    private void initTools() {
        writingToolsLayout = findViewById(R.id.writing_tools_layout);
        deleteImageButton = findViewById(R.id.delete_image_button);
        deleteImageButton.setOnClickListener(deleteClickListener);
        initMenu(R.id.wb_brush_fab_menu);
        initMenu(R.id.wb_color_fab_menu);
        eraserMenu = initMenu(R.id.wb_eraser_fab_menu);
        initMenu(R.id.wb_image_fab_menu);
        resizeMenu = initMenu(R.id.resize);
        initMenu(R.id.shapes);
        // All these buttons share fabClickListener, which branches on the view id; each menu
        // reports expanding and collapsing to this activity.
        int[] fabs = {R.id.wb_pencil_small_fab, R.id.wb_pencil_medium_fab, R.id.wb_color_black_fab,
                R.id.wb_color_red_fab, R.id.wb_color_blue_fab, R.id.wb_color_green_fab, R.id.wb_gallery_fab,
                R.id.wb_camera_fab, R.id.rectangle, R.id.ellipse, R.id.line, R.id.triangle, R.id.isosceles, R.id.arc};
        for (int fab : fabs) {
            writingToolsLayout.findViewById(fab).setOnClickListener(fabClickListener);
        }
    }

    /**
     * Registers this activity as the menu's update listener and returns the menu so the eraser and
     * resize menus can be kept in fields.
     */
    private FloatingActionsMenu initMenu(int id) {
        FloatingActionsMenu menu = (FloatingActionsMenu) findViewById(id);
        menu.setOnFloatingActionsMenuUpdateListener(this);
        return menu;
    }

    /**
     * The delete button shows only in resize mode with a model selected; in every other case the
     * selection is cleared as well.
     */
    private void setResizeMode(boolean resize) {
        resizeMode = resize;
        resizeMenu.setSelected(resize);
        if (resize && null != attachmentLayout.getSelectedModel()) {
            deleteImageButton.setVisibility(View.VISIBLE);
        } else {
            deleteImageButton.setVisibility(View.GONE);
            attachmentLayout.clearSelection();
        }
    }

    /**
     * Turning the eraser off resets the brush to the thin width, whatever size was chosen before.
     */
    private void setEraserMode(boolean on) {
        eraserMenu.setSelected(on);
        if (on) {
            drawingView.setWriteEraser();
            analyticsTracker.eraserSelected();
        } else {
            drawingView.setWriteBrushSize(drawingView.thinStrokeWidth, 1.0f);
        }
    }

    /**
     * Collapses the menu opened last unless it is keep. The eraser and resize menus stay marked
     * because they stand for modes that outlast the open menu.
     */
    private void deselectMenu(FloatingActionsMenu keep) {
        if (null != selectedMenu && keep != selectedMenu) {
            selectedMenu.collapse();
            if (eraserMenu != selectedMenu && resizeMenu != selectedMenu) {
                selectedMenu.setSelected(false);
            }
        }
    }

    /**
     * Adds a square with side screenHeight / 5, centred on the screen: a 1080 x 1920 screen gives
     * side 384, from (348, 768) to (732, 1152). It is shown and selected locally at scale 1 before
     * being sent.
     */
    private void addShape(String shapeType) {
        WhiteboardParcel parcel = new WhiteboardParcel();
        parcel.id = newId();
        parcel.mActionType = ActionType.CREATE.toString();
        parcel.mShapeType = shapeType;
        int shapeSize = screenHeight / 5;
        Point mid = new Point(screenWidth / 2, screenHeight / 2);
        parcel.mStartPoint = new CoordinateParcel(mid.x - shapeSize / 2, mid.y - shapeSize / 2);
        parcel.mEndPoint = new CoordinateParcel(mid.x + shapeSize / 2, mid.y + shapeSize / 2);
        parcel.mColor = drawingView.getPaintColorForShapes();
        parcel.mSize = (int) drawingView.getPaintWidthForShapes();
        parcel.mBoardIndex = currentBoardIndex;
        parcel.mBoardWidth = screenWidth;
        parcel.mBoardHeight = screenHeight;
        parcel.mTimeStamp = System.currentTimeMillis();
        WhiteboardViewModel model = new WhiteboardViewModel(1.0f, parcel);
        attachmentLayout.setModel(model);
        attachmentLayout.selectModel(model);
        deleteImageButton.setVisibility(View.VISIBLE);
        sendWhiteboardParcel(parcel);
    }

    /**
     * Shows the picked image at once and starts its upload; the IMAGE item goes to the session
     * when the download URL is known.
     */
    private void addImageToBoard(String imagePath) {
        // Only the image bounds are decoded, not its pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The image is inset one ninth of the width from the top-left, spans the middle seven
        // ninths and keeps its aspect ratio, with its bottom capped one margin above the screen
        // end. For example, a 1080 x 1920 screen and a 4000 x 3000 photo give x 120, width 840,
        // height 630 and end (960, 750). Unreadable bounds give a square.
        float x = screenWidth / 9f;
        float width = screenWidth - 2 * x;
        float height = options.outWidth > 0 ? width * options.outHeight / options.outWidth : width;
        WhiteboardParcel parcel = new WhiteboardParcel();
        parcel.id = newId();
        parcel.mActionType = ActionType.CREATE.toString();
        parcel.mShapeType = ShapeType.IMAGE.toString();
        parcel.imagePath = imagePath;
        parcel.mStartPoint = new CoordinateParcel(x, x);
        parcel.mEndPoint = new CoordinateParcel(x + width, Math.min(x + height, screenHeight - x));
        parcel.mBoardIndex = currentBoardIndex;
        parcel.mBoardWidth = screenWidth;
        parcel.mBoardHeight = screenHeight;
        parcel.mTimeStamp = System.currentTimeMillis();
        parcel.isLocal = true;
        attachmentLayout.setModel(new WhiteboardViewModel(1.0f, parcel));
        zoomDragLayout.reset();
        // The mocked board keeps the image local and starts no upload.
        if (isMocked()) {
            return;
        }
        File file = new File(imagePath);
        String mimeType = FileUtils.getMimeType(file);
        // The parcel is kept until the URL is fetched. The unique file name starts with the item
        // id, so two picks of the same file get different names.
        uploadParcel = parcel;
        uploadTask = new WhiteBoardImageUploadTask(this, parcel.id, imagePath, mimeType);
        Bundle bundle = new Bundle();
        bundle.putLong("file_size", file.length());
        bundle.putString("mime_type", mimeType);
        bundle.putString("unique_file_name", parcel.id + "_" + file.getName());
        Intent intent = new Intent(ACTION + "UPLOAD_IMAGE_INIT ");
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The upload is marked aborted only once its upload object has arrived. Clearing uploadTask
     * makes the later progress and success notifications do nothing.
     */
    private void onUploadFailed() {
        if (uploadTask != null && uploadTask.getUploadObject() != null) {
            uploadTask.markAborted();
        }
        uploadTask = null;
        Toast.makeText(this, R.string.wb_image_upload_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (RESULT_OK != resultCode || null == data) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                addImageToBoard(data.getStringExtra("image_data"));
                break;
            case REQUEST_CHAT_CAMERA:
                connectProfileFragment.onCameraImageReady(data.getStringExtra("image_data"));
                break;
            // Each image from the gallery goes through addImageToBoard in turn.
            case REQUEST_GALLERY:
                for (Image image : AlbumSelectActivity.getSelectedImages(data)) {
                    addImageToBoard(image.path);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The request code decides whether the photo lands on the board or in the chat.
     */
    private void openCamera(int requestCode) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("image_annotate", false);
        intent.putExtra("image_analytics_category", "WHITEBOARD");
        startActivityForResult(intent, requestCode);
    }

    View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String shapeType = null;
            // The eraser is turned off first so that a size or colour choice applies to the brush.
            if (drawingView.isWriteEraser()) {
                setEraserMode(false);
            }
            int id = v.getId();
            if (id == R.id.wb_pencil_small_fab) {
                drawingView.setWriteBrushSize(drawingView.thinStrokeWidth, 1.0f);
                analyticsTracker.brushSizeSmallSelected();
            } else if (id == R.id.wb_pencil_medium_fab) {
                drawingView.setWriteBrushSize(drawingView.mediumStrokeWidth, 1.0f);
                analyticsTracker.brushSizeMediumSelected();
            } else if (id == R.id.wb_color_black_fab) {
                drawingView.setBrushColorWrite("#000000");
                analyticsTracker.blackColorSelected();
            } else if (id == R.id.wb_color_red_fab) {
                drawingView.setBrushColorWrite("#fb0000");
                analyticsTracker.redColorSelected();
            } else if (id == R.id.wb_color_blue_fab) {
                drawingView.setBrushColorWrite("#007ee8");
                analyticsTracker.blueColorSelected();
            } else if (id == R.id.wb_color_green_fab) {
                drawingView.setBrushColorWrite("#2dc100");
                analyticsTracker.greenColorSelected();
            } else if (id == R.id.wb_gallery_fab) {
                analyticsTracker.gallerySelected();
                startActivityForResult(AlbumSelectActivity.newIntent(WhiteBoardActivity.this, 1), REQUEST_GALLERY);
            } else if (id == R.id.wb_camera_fab) {
                analyticsTracker.cameraSelected();
                openCamera(REQUEST_CAMERA);
            } else if (id == R.id.rectangle) {
                shapeType = ShapeType.RECT.toString();
                analyticsTracker.rectangleSelected();
            } else if (id == R.id.ellipse) {
                shapeType = ShapeType.ELLIPSE.toString();
                analyticsTracker.ellipseSelected();
            } else if (id == R.id.line) {
                shapeType = ShapeType.LINE.toString();
                analyticsTracker.lineSelected();
            } else if (id == R.id.triangle) {
                shapeType = ShapeType.RIGHTTRIANGLE.toString();
                analyticsTracker.rightTriangleSelected();
            } else if (id == R.id.isosceles) {
                shapeType = ShapeType.TRIANGLE.toString();
                analyticsTracker.isoscelesTriangleSelected();
            } else if (id == R.id.arc) {
                shapeType = ShapeType.ARC.toString();
                analyticsTracker.arcSelected();
            }
            // Shape buttons switch to resize mode so the new shape can be moved at once, and every
            // other button leaves resize mode. The menu opened last is then toggled.
            if (shapeType != null) {
                setResizeMode(true);
                addShape(shapeType);
                zoomDragLayout.reset();
            } else {
                setResizeMode(false);
            }
            if (null != selectedMenu) {
                selectedMenu.toggle();
            }
        }
    };

    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The REMOVE is built from a copy so the layout's own parcel stays unchanged. Its
            // points are set to (-1, -1) after the local removal and before sending.
            WhiteboardViewModel removedModel = attachmentLayout.getSelectedModel();
            if (null != removedModel) {
                WhiteboardParcel parcel = new WhiteboardParcel();
                parcel.copy(removedModel.whiteboardParcel);
                parcel.mActionType = ActionType.REMOVE.toString();
                attachmentLayout.removeModelView(new WhiteboardViewModel(1.0f, parcel));
                parcel.mStartPoint = new CoordinateParcel(-1, -1);
                parcel.mEndPoint = new CoordinateParcel(-1, -1);
                sendWhiteboardParcel(parcel);
                setResizeMode(false);
            }
        }
    };

    ////////////////////
    // View callbacks
    ////////////////////

    @Override
    public void onMenuExpanded(FloatingActionsMenu menu) {
        // Only one menu is marked at a time. Expanding the eraser or resize menu also switches the
        // drawing mode, and scrolling stays off while the tools are in use.
        deselectMenu(menu);
        selectedMenu = menu;
        selectedMenu.setSelected(true);
        if (eraserMenu == menu) {
            setEraserMode(true);
            setResizeMode(false);
        } else if (resizeMenu == menu) {
            analyticsTracker.resizeSelected();
            setEraserMode(false);
            setResizeMode(true);
        }
        writingToolsLayout.bringToFront();
        scrollView.setEnableScrolling(false);
    }

    @Override
    public void onMenuCollapsed() {
        // Ordinary menus lose their mark when they collapse; the eraser and resize menus keep
        // theirs as mode indicators.
        if (null != selectedMenu && selectedMenu != resizeMenu && selectedMenu != eraserMenu) {
            selectedMenu.setSelected(false);
        }
    }

    @Override
    public void onApplyMatrix(View target, Matrix matrix) {
        touchMatrix.reset();
        // The inverse is kept for touches, while the preview gets the forward matrix.
        matrix.invert(touchMatrix);
        whiteboardPreview.setMatrix(matrix);
        float[] values = new float[9];
        // Example: a scale of 2 shows progress 0.5.
        matrix.getValues(values);
        // The zoom runs from 1 to 3.
        zoomProgressView.setProgress((values[Matrix.MSCALE_X] - 1) / 2);
    }

    @Override
    public void onDispatchTouch(View target, MotionEvent ev) {
        // A new touch closes any open tool menu.
        if (MotionEvent.ACTION_DOWN == ev.getAction()) {
            deselectMenu(null);
        }
        // In resize mode, only single-finger touches on the attachment layout are handled.
        // Otherwise one finger draws, and a second finger ends the current scribble.
        if (resizeMode) {
            if (attachmentLayout == target && 1 == ev.getPointerCount()) {
                ev.transform(touchMatrix);
                attachmentLayout.onTouchEvent(ev);
                if (null != attachmentLayout.getSelectedModel()) {
                    deleteImageButton.setVisibility(View.VISIBLE);
                }
            }
        } else if (1 == ev.getPointerCount()) {
            ev.transform(touchMatrix);
            drawingView.onTouchEvent(ev);
        } else {
            drawingView.finishScribble();
        }
    }

    @Override
    public void dispatchEvent(MotionEvent motionEvent) {
        // Touches caught by the palm rest view are passed on to the zoom layout.
        zoomDragLayout.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onLenseMoved(float dX, float dY) {
        // Moving the preview lens by (dX, dY) pans the board by the opposite amount.
        zoomDragLayout.move(-dX, -dY);
    }

    @Override
    public void onPointsReady(ArrayList<CoordinateParcel> pendingPoints, long lastSendTime, boolean writeEraser) {
        WhiteboardParcel parcel = new WhiteboardParcel();
        // Every chunk of one stroke carries the same id until onTransactionEnded picks a new one.
        // mTimeToDraw is the time elapsed since the given lastSendTime.
        parcel.id = currentTransactionId;
        parcel.mActionType = ActionType.CREATE.toString();
        parcel.mShapeType = (writeEraser ? ShapeType.ERASER : ShapeType.DRAW).toString();
        parcel.mColor = drawingView.getPaintColorWrite();
        parcel.mSize = (int) drawingView.getPaintBrushSizeWrite();
        parcel.mTimeToDraw = System.currentTimeMillis() - lastSendTime;
        // The view clears its list after this call.
        parcel.mCoordinateList = new ArrayList<>(pendingPoints);
        sendWhiteboardParcel(parcel);
    }

    @Override
    public void onTransactionEnded() {
        currentTransactionId = newId();
    }

    /**
     * An undo or redo asks for the stroke's merged points; NOTIFY_COORDINATES then sends it.
     */
    @Override
    public void onStrokeVisibilityChanged(String strokeNotification, boolean undo, boolean isErased) {
        // strokeNotification is sent as the stroke's transaction id. When the reply is sent on,
        // undo becomes REMOVE and redo becomes CREATE.
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", strokeNotification);
        bundle.putString("shape_type", (isErased ? ShapeType.ERASER : ShapeType.DRAW).toString());
        bundle.putBoolean("is_undo", undo);
        sendSessionAction("GET_COORDINATES", bundle);
    }

    @Override
    public void onResized(WhiteboardParcel parcel) {
        // The parcel is copied so the layout's own parcel keeps its action while an UPDATE goes
        // out.
        WhiteboardParcel updatedParcel = new WhiteboardParcel();
        updatedParcel.copy(parcel);
        updatedParcel.mActionType = ActionType.UPDATE.toString();
        sendWhiteboardParcel(updatedParcel);
    }

    @Override
    public void onSelectionChanged(boolean didSelect) {
        setResizeMode(didSelect);
    }

    @Override
    public void onDrawingChanged(boolean transactionEnded) {
    }

    @Override
    public void onStrokeEnded() {
    }

    @Override
    public void onStrokesChanged(ArrayList<Stroke> strokes) {
    }

    @Override
    public void onScribbleDiscarded() {
    }

    @Override
    public void onDrawn() {
    }

    @Override
    public void onBottomStateChanged(boolean bottomReached) {
    }

    @Override
    public void onTouchReleased() {
    }

    ////////////////////
    // Connect drawer
    ////////////////////

    @Override
    public void onCallEnabled(boolean enabled) {
        // callOngoing is read when the board reconnects, to decide whether to redial.
        callOngoing = enabled;
        connectIconView.setOnGoingCall(enabled);
    }

    @Override
    public void onMuteEnabled(boolean enabled) {
        connectIconView.setMuteEnabled(enabled);
    }

    @Override
    public void onSessionEnded() {
        // Also reached from NOTIFY_END_SESSION and NOTIFY_SESSION_EXPIRED.
        Intent intent = new Intent();
        intent.putExtra("session", sessionParcel);
        setResult(100, intent);
        finish();
    }

    @Override
    public void showShcDialog() {
        startActivity(SHCActivity.createCallIntent(this, sessionParcel));
    }

    @Override
    public void onOpenCameraForChat() {
        openCamera(REQUEST_CHAT_CAMERA);
    }

    @Override
    public void onUserOffline() {
        connectIconView.setChatConnected(false);
    }

    @Override
    public void onUserOnline() {
        connectIconView.setChatConnected(true);
    }

    @Override
    public void onCloseConnectDrawer() {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    @Override
    public void onNewSessionChatMessage() {
        // Each new message raises the badge by one; opening the drawer or reading all messages
        // resets it.
        connectIconView.setUnreadMessageCount(connectIconView.getUnreadMessageCount() + 1);
    }

    @Override
    public void onReadAllSessionMessages() {
        connectIconView.setUnreadMessageCount(0);
    }

    ////////////////////
    // Session notifications
    ////////////////////

    private void registerSessionReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only these notifications reach the receiver.
        String[] actions = {"NOTIFY_WHITEBOARD_CONNECTED", "NOTIFY_WHITEBOARD_DISCONNECTED", "NOTIFY_OTHER_USER_JOINED",
                "NOTIFY_OTHER_USER_DISCONNECTED", "NOTIFY_HISTORY_WHITEBOARD_DATA_SUCCESS",
                "NOTIFY_HISTORY_WHITEBOARD_DATA_FAILURE", "NOTIFY_TOTAL_BOARDS", "NOTIFY_LATEST_WHITEBOARD_DATA",
                "NOTIFY_WHITEBOARD_DATA", "NOTIFY_COORDINATES", "NOTIFY_END_SESSION", "NOTIFY_SESSION_EXPIRED",
                "NOTIFY_SESSION_END_WARNING", "NOTIFY_UPLOAD_IMAGE_INIT_SUCCESS", "NOTIFY_UPLOAD_IMAGE_PROGRESS",
                "NOTIFY_UPLOAD_IMAGE_SUCCESS", "NOTIFY_UPLOAD_IMAGE_FETCH_URL_SUCCESS", "NOTIFY_UPLOAD_IMAGE_FAILURE",
                "NOTIFY_UPLOAD_IMAGE_INIT_FAILURE", "NOTIFY_UPLOAD_IMAGE_FETCH_URL_FAILURE"};
        for (String action : actions) {
            filter.addAction(ACTION + action);
        }
        broadcastManager.registerReceiver(sessionReceiver, filter);
    }

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().substring(ACTION.length());
            // Missing extras become an empty bundle so lookups return defaults instead of failing.
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Log.d(TAG, "onReceive: " + action);
            switch (action) {
                case "NOTIFY_HISTORY_WHITEBOARD_DATA_FAILURE":
                    Toast.makeText(context, R.string.wb_history_failed, Toast.LENGTH_SHORT).show();
                    // fall through: the board still connects and shows what is stored
                case "NOTIFY_HISTORY_WHITEBOARD_DATA_SUCCESS":
                    // The connect request goes out only once even if the history reply comes
                    // again, while GET_TOTAL_BOARDS is sent every time.
                    if (!connectRequested) {
                        connectRequested = true;
                        sendSessionAction("CONNECT_WHITEBOARD", null);
                    }
                    sendSessionAction("GET_TOTAL_BOARDS", null);
                    break;
                case "NOTIFY_WHITEBOARD_CONNECTED":
                    // A call that was on when the socket dropped is redialled.
                    if (callOngoing) {
                        connectProfileFragment.redialCall();
                    }
                    break;
                case "NOTIFY_WHITEBOARD_DISCONNECTED":
                    Toast.makeText(context, R.string.wb_reconnecting, Toast.LENGTH_SHORT).show();
                    break;
                case "NOTIFY_OTHER_USER_JOINED":
                    Toast.makeText(context, R.string.wb_other_user_joined, Toast.LENGTH_SHORT).show();
                    break;
                case "NOTIFY_OTHER_USER_DISCONNECTED":
                    Toast.makeText(context, R.string.wb_other_user_left, Toast.LENGTH_SHORT).show();
                    break;
                case "NOTIFY_TOTAL_BOARDS":
                    // board_index is the board to show, and start_index is the largest index in
                    // use.
                    ArrayList<WhiteboardParcel> boards = extras.getParcelableArrayList("num_boards");
                    onTotalBoards(boards, extras.getInt("board_index"), extras.getInt("start_index"));
                    break;
                case "NOTIFY_LATEST_WHITEBOARD_DATA":
                    ArrayList<WhiteboardParcel> items = extras.getParcelableArrayList("whiteboard_data");
                    for (WhiteboardParcel item : items) {
                        render(item);
                    }
                    break;
                case "NOTIFY_WHITEBOARD_DATA":
                    render((WhiteboardParcel) extras.getParcelable("whiteboard_data"));
                    // After each live item is drawn, the next one is requested.
                    sendSessionAction("GET_NEXT_COMPONENT", null);
                    break;
                case "NOTIFY_COORDINATES":
                    WhiteboardParcel stroke = extras.getParcelable("whiteboard_data");
                    // Undo resends the whole stroke as REMOVE, and redo resends it as CREATE.
                    stroke.mActionType = (extras.getBoolean("is_undo") ? ActionType.REMOVE : ActionType.CREATE).toString();
                    sendWhiteboardParcel(stroke);
                    break;
                case "NOTIFY_END_SESSION":
                case "NOTIFY_SESSION_EXPIRED":
                    onSessionEnded();
                    break;
                case "NOTIFY_SESSION_END_WARNING":
                    Toast.makeText(context, R.string.wb_session_end_warning, Toast.LENGTH_LONG).show();
                    break;
                case "NOTIFY_UPLOAD_IMAGE_INIT_SUCCESS":
                    if (uploadTask != null) {
                        // The upload starts only after the init reply brings its upload object.
                        uploadTask.setUploadObject((BucketUploadObject) extras.getParcelable("bucket_name"));
                        uploadTask.markUploading();
                        uploadTask.startUpload();
                    }
                    break;
                case "NOTIFY_UPLOAD_IMAGE_PROGRESS":
                    if (uploadTask != null) {
                        uploadTask.setProgress(extras.getInt("upload_progress"));
                    }
                    break;
                case "NOTIFY_UPLOAD_IMAGE_SUCCESS":
                    if (uploadTask != null) {
                        uploadTask.markCompleted();
                        uploadTask.fetchUrl(24 * 60);
                    }
                    break;
                case "NOTIFY_UPLOAD_IMAGE_FETCH_URL_SUCCESS":
                    if (uploadTask != null) {
                        // The fetched URL completes the kept parcel, which is then sent; clearing
                        // uploadTask ends tracking of this upload.
                        uploadParcel.mImageUrl = extras.getString("file_path");
                        sendWhiteboardParcel(uploadParcel);
                        uploadTask = null;
                    }
                    break;
                default:
                    // the three upload failures
                    onUploadFailed();
                    break;
            }
        }
    };
}
