/*
 * Runs a doodle screen: the user draws freehand on a DrawingView and places images and shapes as
 * models in an AttachmentLayout, both inside a ZoomDragLayout. Floating action menus pick brush
 * size, colour, eraser, resize mode, shapes and image sources. Touches arrive through
 * onDispatchTouch and are mapped back through the inverse zoom matrix. In resize mode they go to
 * the attachment layout; otherwise they go to the drawing view. Done captures the zoom layout as a
 * bitmap and writes it to a JPEG on a background thread. The file path is then returned to the
 * caller. A help overlay is shown or hidden through local broadcasts.
 */
package com.norsanix.android.ui.doodleview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsanix.Utilities.CompatUtils;
import com.norsanix.Utilities.WhiteboardConstants.ActionType;
import com.norsanix.Utilities.WhiteboardConstants.ShapeType;
import com.norsanix.Utilities.logging.Log;
import com.norsanix.android.BaseApp;
import com.norsanix.android.parcels.session.CoordinateParcel;
import com.norsanix.android.parcels.session.WhiteboardParcel;
import com.norsanix.android.reporting.GoogleSessionsAnalyticsTracker;
import com.norsanix.android.ui.camera.CameraActivity;
import com.norsanix.android.ui.camera.CameraUtils;
import com.norsanix.android.ui.common.ZoomDragLayout;
import com.norsanix.android.ui.common.ZoomDragView;
import com.norsanix.android.ui.common.multipleimageselect.AlbumSelectActivity;
import com.norsanix.android.ui.common.multipleimageselect.Image;
import com.norsanix.android.ui.whiteboard.AttachmentLayout;
import com.norsanix.android.ui.whiteboard.CustomScrollView;
import com.norsanix.android.ui.whiteboard.Stroke;
import com.norsanix.android.ui.whiteboard.WhiteboardViewModel;
import com.norsanix.android.ui.whiteboard.floatingactions.FloatingActionsMenu;
import com.norsanix.interfaces.reporting.ISessionAnalyticsTracker;
import com.norsanix.student.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the listener for the zoom layout, drawing view, attachment layout, scroll view and every
 * floating menu, so all UI callbacks for the screen land in this one object.
 */
public class DrawingViewActivity extends AppCompatActivity
				implements ZoomDragView.ZoomDragDispatchHandler, DrawingView.DrawingViewListener,
        AttachmentLayout.ResizeListener, CustomScrollView.OnCustomScrollListener,
        FloatingActionsMenu.OnFloatingActionsMenuUpdateListener
{
  private static final String TAG = DrawingViewActivity.class.getSimpleName();

  /**
   * Registered in onStart and unregistered in onStop, so helpReceiver only hears the help-count
   * reply while the activity is started.
   */
  private IntentFilter helpFilter;
  /**
   * Becomes true once the help overlay has been shown, or when the screen was opened with an image
   * to annotate. Saved under "endIndex". While true, onResume no longer asks for the help count.
   */
  private boolean helpScreenShown;

  /**
   * Set from the display metrics in onCreate and used to size the board and to place new shapes.
   */
  public static int screenHeight;
  public static int screenWidth;

  // Shape Specific Variables
  private Random random;
  /**
   * Both are one fifth of the screen height, so new shapes start square; a 1920-pixel-tall screen
   * gives 384 by 384.
   */
  private int shapeWidth, shapeHeight;

  // Initialize all views
  private RelativeLayout writingToolsLayout,
  helpScreenLayout;
  private AttachmentLayout attachmentLayout;
  private DrawingView drawingView;
  private ImageButton deleteImageButton;
  private Button doneButton;
  private Toolbar toolbar;
  private FloatingActionsMenu brushMenu;
  private FloatingActionsMenu colorMenu;
  private FloatingActionsMenu eraserMenu;
  private FloatingActionsMenu imageMenu;
  private FloatingActionsMenu resizeMenu;
  private FloatingActionsMenu shapesMenu;
  /**
   * The menu most recently expanded, or null before any menu has opened. Collapse, deselect and
   * reset logic all act on this menu.
   */
  private FloatingActionsMenu selectedMenu;

  /**
   * Holds the inverse of the zoom/drag matrix so screen-space touches can be mapped into content
   * coordinates before they are forwarded.
   */
  private Matrix touchMatrix = new Matrix();
  private CustomScrollView scrollView;
  private Handler handler; // for delayed UI updates
  private ZoomDragLayout zoomDragLayout;
  private ISessionAnalyticsTracker analyticsTracker;

  //flags
  private boolean resizeMode;
  /**
   * Set by SaveImageTask on the worker thread and read in handleSaveResult to return the path.
   */
  private File imageFile; // file the doodle is saved to
  /**
   * Captured on the UI thread by doneClickListener before the save task starts, so the worker
   * thread only compresses it.
   */
  private Bitmap imageBitmap; // bitmap captured from the zoom layout

  /**
   * The "image_annotate" extra is read back in onCreate to place that image on the board. The
   * category extra selects the analytics category.
   */
  public static Intent newIntent(Context context, String imagePath,
      String analyticsCategory)
  {
    Intent intent = new Intent(context, DrawingViewActivity.class);
    intent.putExtra("image_annotate", imagePath);
    intent.putExtra("EXTRA_ANALYTICS_CATEGORY", analyticsCategory);
    return intent;
  }

  /**
   * Reads the "image_data" key, the same key under which handleSaveResult returns the saved JPEG
   * path, and wraps that path in an Image already marked selected.
   */
  public static Image getImage(Bundle data)
  {
    String url = data.getString("image_data");

    Image.Builder builder = new Image.Builder();
    builder
      .setSelected(true)
      .setPath(url);

    return builder.build();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Views are looked up and wired here in order: attachment and drawing views first, so the menu
    // and touch callbacks registered later can rely on them.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_drawing_view);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    analyticsTracker = new GoogleSessionsAnalyticsTracker
        (BaseApp.getTracker());

    String analyticsCategory = "DOODLE";

    // Without the extra, analytics events fall back to the "DOODLE" category.
    if (getIntent().hasExtra("EXTRA_ANALYTICS_CATEGORY"))
    {
        analyticsCategory = getIntent().getExtras().getString(
                                    "EXTRA_ANALYTICS_CATEGORY");
    }

    analyticsTracker.setCategory(analyticsCategory);

    screenHeight = getResources().getDisplayMetrics().heightPixels;
    screenWidth = getResources().getDisplayMetrics().widthPixels;

    // Example: on a 1080x1920 screen shapeHeight becomes 384, and shapeWidth copies it.
    shapeHeight = screenHeight / 5;
    shapeWidth = shapeHeight;

    random = new Random();

    zoomDragLayout = (ZoomDragLayout) findViewById(R.id.zoom_drag_layout);
    zoomDragLayout.setZoomDragDispatchHandler(this);

    initAttachmentLayout();

    initDrawingView();

    handler = new Handler();

    deleteImageButton = (ImageButton) findViewById(R.id.delete_image_button);
    deleteImageButton.setOnClickListener(deleteClickListener);

    doneButton = (Button) findViewById(R.id.doodle_done_button);
    doneButton.setOnClickListener(doneClickListener);

    writingToolsLayout = (RelativeLayout) findViewById(
                                              R.id.writing_tools_layout);

    scrollView = (CustomScrollView) findViewById(R.id.wb_scroll_view);
    // disable scrolling
    scrollView.setCustomScrollListener(this);
    // Scrolling stays off for the whole screen; menu callbacks call setEnableScrolling(false)
    // again so it never turns on.
    scrollView.setEnableScrolling(false);
    brushMenu = (FloatingActionsMenu) findViewById(
                  R.id.wb_brush_fab_menu);
    brushMenu.setOnFloatingActionsMenuUpdateListener(this);

    colorMenu = (FloatingActionsMenu) findViewById(R.id.wb_color_fab_menu);
    colorMenu.setOnFloatingActionsMenuUpdateListener(this);

    eraserMenu = (FloatingActionsMenu) findViewById(R.id.wb_eraser_fab_menu);
    eraserMenu.setOnFloatingActionsMenuUpdateListener(this);

    imageMenu = (FloatingActionsMenu) findViewById(R.id.wb_image_fab_menu);
    imageMenu.setOnFloatingActionsMenuUpdateListener(this);

    resizeMenu = (FloatingActionsMenu) findViewById(R.id.resize);
    resizeMenu.setOnFloatingActionsMenuUpdateListener(this);

    shapesMenu = (FloatingActionsMenu) findViewById(R.id.shapes);
    shapesMenu.setOnFloatingActionsMenuUpdateListener(this);

    // Initializing all of the fab
    writingToolsLayout.findViewById(R.id.wb_pencil_small_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_pencil_medium_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_color_black_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_color_red_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_color_blue_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_color_green_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_gallery_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.wb_camera_fab)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.rectangle)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.ellipse)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.line)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.triangle)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.isosceles)
      .setOnClickListener(fabClickListener);
    writingToolsLayout.findViewById(R.id.arc)
      .setOnClickListener(fabClickListener);

    helpScreenLayout = (RelativeLayout) findViewById(R.id.helpscreen_layout);

    // broadcast receiver
    helpFilter = new IntentFilter();
    // The only action the receiver handles; it carries the help-screen view count in reply to
    // GET_DOODLE_HELP_COUNT.
    helpFilter.addAction("com.norsanix.chat.action.NOTIFY_DOODLE_HELP_COUNT");

    Bundle extras = getIntent().getExtras();
    // Opening with an image places it on the board and marks help as shown, so onResume will not
    // request the help count for annotation sessions.
    if ( null != extras && extras.containsKey("image_annotate") )
    {
        // Logged before the flag is set below, so this records the field's starting value.
        Log.d(TAG, "isHelpScreenShown: "+helpScreenShown);
        // create new whiteboard model
        String imagePath = extras.getString("image_annotate");
        if (null != imagePath)
        {
            addImageToBoard(imagePath);
        }
        helpScreenShown = true;
    }

    if ( null != savedInstanceState )
    {
        // get back the last help screen view state
        Log.d(TAG, "saved instance isHelpScreenShown: "+helpScreenShown);
        // Runs after the extras check, so on recreation the saved flag takes precedence over the
        // value set from the intent.
        helpScreenShown = savedInstanceState.getBoolean("endIndex");
    }

    Log.d(TAG, "final isHelpScreenShown: "+helpScreenShown);

  }

  @Override
  public void onBackPressed() {
    // A first back press only dismisses the help overlay, which also counts the view; a later back
    // press cancels the screen.
    if ( helpScreenLayout.isShown() )
    {
      hideHelpScreen();
    }
    else
    {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void onStart()
  {
    Log.d(TAG, "onStart");
    super.onStart();
    // Paired with the unregister in onStop so the receiver is only attached while the activity is
    // visible.
    LocalBroadcastManager.getInstance(this).registerReceiver(helpReceiver, helpFilter);

  }

  @Override
  public void onResume()
  {
    Log.d(TAG, "onResume");
    super.onResume();

    // The reply comes back asynchronously to helpReceiver, which decides whether to show the
    // overlay.
    if ( !helpScreenShown )
    {
        sendLocalBroadcast(new Intent("com.norsanix.chat.action.GET_DOODLE_HELP_COUNT"));
    }
  }

  @Override
  public void onStop()
  {
    Log.d(TAG, "onStop");
    super.onStop();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(helpReceiver);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
      super.onSaveInstanceState(outState);
      // Stored under "endIndex", the key onCreate reads when restoring.
      outState.putBoolean("endIndex", helpScreenShown);
  }

  /**
   * Method to handle help screen hiding
   */
  private void hideHelpScreen()
  {
      // The visibility check makes each showing of the overlay increment the stored count at most
      // once, however many paths call this.
      if ( helpScreenLayout.isShown() )
      {
          Log.d(TAG, "increaseHelpScreenViewCount");
          helpScreenLayout.setVisibility(View.GONE);
          sendLocalBroadcast(new Intent("com.norsanix.chat.action.INCREASE_DOODLE_HELP_COUNT"));
      }
  }

  /**
   * Sends the intent as a local broadcast.
   *
   * @param intent the intent to broadcast
   */
  private void sendLocalBroadcast(Intent intent)
  {
      // Local broadcasts stay inside this app's process; the help-count actions go only to in-app
      // receivers.
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  ////////////
  //UI Events
  ///////////

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId())
    {
      case android.R.id.home:
      {
        // Hides the overlay first so an up press while help is visible still counts as a view
        // before the screen cancels.
        hideHelpScreen();
        setResult(RESULT_CANCELED);
        finish();
        result = true;
        break;
      }
      default:
      {
        result = super.onOptionsItemSelected(item);
        break;
      }
    }

    return result;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or empty results are ignored. Request code 1 comes from openCamera with a single
    // path; 111 comes from the gallery picker with a list of Image objects.
    if ( RESULT_OK == resultCode && null != data )
    {
      String imagePath;
      switch(requestCode)
      {
        case 1:
        {
          imagePath = data.getStringExtra("image_data");
          addImageToBoard(imagePath);
          break;
        }
        case 111:
        {
          ArrayList<Image> selectedImages = data
            .getParcelableArrayListExtra("images");

          // Each picked image goes through addImageToBoard in turn; the picker is launched with a
          // limit of 1.
          for ( Image image : selectedImages )
          {
            imagePath = image.path;
            addImageToBoard(imagePath);
          }
          break;
        }
      }
    }
  }

  private void initAttachmentLayout()
  {
    // The activity registers itself both as the general listener and as the resize listener.
    attachmentLayout = (AttachmentLayout) findViewById(R.id.attachment_layout);
    attachmentLayout.setListener(this);
    attachmentLayout.setResizeListener(this);
  }

  private void initDrawingView()
  {
    drawingView = (DrawingView) findViewById(R.id.drawing_view);
    drawingView.setListener(this);
  }

  private void openCamera()
  {
    analyticsTracker.cameraSelected();
    // Request code 1 matches the camera case in onActivityResult, which reads the path from
    // "image_data".
    Intent intent = new Intent(this, CameraActivity.class);
    intent.putExtra("image_annotate", false);
    intent.putExtra("image_analytics_category", "DOODLE");
    startActivityForResult(intent, 1);
  }

  private Bitmap createBitmapFromView(View v) {
    // The drawing cache is tried first. Only if it yields null is the view rendered by hand into a
    // view-sized RGB_565 bitmap. That format has no alpha, so the background drawable, or white if
    // there is none, is painted first.
    v.setDrawingCacheEnabled(true);
    Bitmap bitmap = v.getDrawingCache(true);
    if (null == bitmap)
    {
        Log.d(TAG, "view getWidth: "+v.getWidth());
        Log.d(TAG, "view getHeight: "+v.getHeight());
        bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bitmap);
        Drawable d = v.getBackground();
        if (d != null)
          d.draw(c);
        else
          c.drawColor(Color.WHITE);
        v.draw(c);
    }

    return bitmap;
  }

  /**
   * Builds a local CREATE parcel for an IMAGE model, sizes it to the image's aspect ratio inside
   * the board area below the status and action bars, and hands it to the attachment layout.
   */
  private void addImageToBoard(String imagePath)
  {
    assert null != imagePath;
    float statusBarHeight = getResources().getDimension(R.dimen.status_bar_height);
    float actionBarHeight = getResources().getDimension(R.dimen.action_bar_height);
    float minMargin =  getResources().getDimension(R.dimen.margin75);

    WhiteboardParcel parcel = null;
    parcel = new WhiteboardParcel();
    parcel.mActionType = ActionType.CREATE.toString();
    parcel.mShapeType = ShapeType.IMAGE.toString();
    parcel.mBoardHeight = (int) (screenHeight - statusBarHeight
      - actionBarHeight);
    parcel.mBoardWidth = screenWidth;
    parcel.isLocal = true;
    parcel.mUserId = 1234L;

    parcel.mContext = "whiteboard";

    parcel.imagePath = imagePath;
    // Getting Image Width and Height
    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
    // inJustDecodeBounds reads only the image dimensions into outWidth and outHeight without
    // allocating the pixels.
    bitmapOptions.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imagePath, bitmapOptions);

    final int imageWidth = bitmapOptions.outWidth;
    final int imageHeight = bitmapOptions.outHeight;
    float effectiveBoardHeight = screenHeight - statusBarHeight - actionBarHeight;
    // set initial starting point and end point
    CoordinateParcel start, end;
    // This reduces to screenWidth / 9, giving a left margin; y is one ninth of the usable height.
    float x = (screenWidth / effectiveBoardHeight) * (effectiveBoardHeight / 9);
    float y = effectiveBoardHeight / 9;

    start = new CoordinateParcel(x, y);
    float effectiveBoardWidth = screenWidth - 2*x;
    // Fits by width when the scaled height plus top offset and margin stays inside the board;
    // otherwise fits by height. Example with width 1080, usable height 1800 and margin 100: x=120,
    // y=200, usable width 840. A 1000x1000 image ends at (960, 1140). A 1000x3000 image fails the
    // test, so the height becomes 1500 and the end is (620, 1700).
    if ( (float) imageHeight / imageWidth * effectiveBoardWidth + y + minMargin
      < effectiveBoardHeight )
    {
      end = new CoordinateParcel(screenWidth - x,
        (float) imageHeight / imageWidth * effectiveBoardWidth + y + minMargin);
    }
    else
    {
      effectiveBoardHeight = effectiveBoardHeight - (minMargin + y);
      end = new CoordinateParcel((float) imageWidth / imageHeight * effectiveBoardHeight + x,
        effectiveBoardHeight + y);
    }
    parcel.mStartPoint = start;
    parcel.mEndPoint = end;

    parcel.mTimeStamp = System.currentTimeMillis();
    // nextLong % 10^14 lies strictly between -10^14 and 10^14, so ids fall strictly between
    // 5.1x10^15 and 5.3x10^15.
    parcel.id = String.valueOf(random.nextLong() % 100000000000000L + 5200000000000000L);

    WhiteboardViewModel model = new WhiteboardViewModel(1.0f, parcel);

    attachmentLayout.setModel(model);
    deleteImageButton.setVisibility(View.VISIBLE);
    // Resetting the zoom after adding keeps the new model in view at scale 1.
    zoomDragLayout.reset();
    onTransactionEnded();
    // Collapses the active menu, hides the delete button again and reopens the brush menu after
    // the image is placed.
    resetSelection();
  }

  /**
   * Returns the toolbar to the brush menu: the current menu is collapsed and unhighlighted, brush
   * icons are refreshed from the paint colour, and the brush menu is expanded.
   */
  private void resetSelection()
  {
    deleteImageButton.setVisibility(View.GONE);
    if (null != selectedMenu)
    {
      selectedMenu.collapse();

      selectedMenu.setSelected(false);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        selectedMenu.setBackground(null);
      }
      else
      {
        //noinspection deprecation
        selectedMenu.setBackgroundDrawable(null);
      }

    }

    updateBrushIcons();
    brushMenu.expand();
  }

  /**
   * Places a new shape centred on the screen with the colour and width the drawing view uses for
   * shapes, then selects it so it can be resized or deleted.
   */
  private void addShape(String shapeType)
  {
    WhiteboardParcel parcel = new WhiteboardParcel();
    parcel.mUserId = 1234L;
    parcel.mActionType = ActionType.CREATE.toString();
    parcel.mShapeType = shapeType;

    Point mid = new Point(screenWidth/2, screenHeight/2);
    ArrayList<CoordinateParcel> points = new ArrayList<>();

    // Isosceles triangles store the apex and the bottom-right corner; other shapes store the box's
    // corners. Example at mid (540,960) with size 384: box (348,768)-(732,1152), triangle apex
    // (540,768) to (732,1152).
    if (shapeType.equalsIgnoreCase(ShapeType.TRIANGLE.toString()))
    {
      points.add(new CoordinateParcel(mid.x, mid.y - shapeHeight/2));
      points.add(new CoordinateParcel(mid.x + shapeWidth/2, mid.y + shapeWidth/2));
    }
    else
    {
      points.add(new CoordinateParcel(mid.x - shapeWidth/2, mid.y - shapeHeight/2));
      points.add(new CoordinateParcel(mid.x + shapeWidth/2, mid.y + shapeHeight/2));
    }

    parcel.mStartPoint = points.get(0);
    parcel.mEndPoint = points.get(1);

    // If another view already occupies the default box, both points shift 30 pixels right so
    // repeated shapes do not stack exactly.
    if(attachmentLayout.findViewAtPoints(new CoordinateParcel(
      mid.x - shapeWidth/2, mid.y - shapeHeight/2), points.get(1)))
    {
      parcel.mStartPoint.x += 30;
      parcel.mEndPoint.x += 30;
    }

    parcel.mBoardHeight = screenHeight;
    parcel.mBoardWidth = screenWidth;

    parcel.mColor = drawingView.getPaintColorForShapes();
    parcel.mSize = (int) drawingView.getPaintWidthForShapes();

    parcel.mTimeToDraw = 0L;

    parcel.mContext = "whiteboard";
    parcel.mTimeStamp = System.currentTimeMillis();
    parcel.id = String.valueOf(random.nextLong() % 100000000000000L + 5200000000000000L);
    parcel.isLocal = true;

    // DRAW is freehand and has no model; every other type becomes a selected model with the delete
    // button shown.
    if ( ShapeType.valueOf(parcel.mShapeType) != ShapeType.DRAW )
    {
        WhiteboardViewModel model = new WhiteboardViewModel(1.0f, parcel);
        attachmentLayout.setModel(model);
        attachmentLayout.selectModel(model);
        deleteImageButton.setVisibility(View.VISIBLE);
    }

    // Only logs when the newest child has no drawing cache; fabClickListener enables the layout's
    // drawing cache before calling this.
    if (null == attachmentLayout.getChildAt(attachmentLayout.getChildCount() - 1).getDrawingCache())
    {
        Log.d("LOG_TAG","Bitmap is null");
    }
    onTransactionEnded();
  }

  /**
   * Collapses and unhighlights the current menu and sets the colour and brush indicator icons to
   * black. These are the same child views that updateBrushIcons and setEraserMode repaint.
   */
  private void resetColorAndBrushIcons()
  {
    if (null != selectedMenu)
    {
      selectedMenu.collapse();

      selectedMenu.setSelected(false);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        selectedMenu.setBackground(null);
      }
      else
      {
        //noinspection deprecation
        selectedMenu.setBackgroundDrawable(null);
      }
    }
    colorMenu.getChildAt(4)
      .setBackgroundResource(R.drawable.colourpallette_black);
    brushMenu.getChildAt(2)
      .setBackgroundResource(R.drawable.pencil_tool_black_icon);
  }

  /**
   * The delete button shows only when resize mode is on and a model is selected. Any other
   * combination hides it and drops the selection.
   */
  private void setResizeMode(boolean resize)
  {
    this.resizeMode = resize;
    resizeMenu.setSelected(resize);
    if (resize && null != attachmentLayout.getSelectedModel())
    {
      deleteImageButton.setVisibility(View.VISIBLE);
    }
    else
    {
      deleteImageButton.setVisibility(View.GONE);
      attachmentLayout.clearSelection();
    }
  }

  /**
   * Turning the eraser off switches back to the thin brush. Turning it on greys both indicator
   * icons; they are recoloured later by updateBrushIcons.
   */
  private void setEraserMode(boolean on)
  {
    eraserMenu.setSelected(on);
    if (!on)
    {
      drawingView.setWriteBrushSize(drawingView.thinStrokeWidth, 1.0f);
    }
    else
    {
      drawingView.setWriteEraser();
      brushMenu.getChildAt(2)
        .setBackgroundResource(R.drawable.pencil_tool_grey_icon);
      colorMenu.getChildAt(4)
        .setBackgroundResource(R.drawable.colourpallette_grey);
    }
  }

  private void updateBrushIcons()
  {
    // Colours are compared case-insensitively as hex strings; a colour outside these four leaves
    // the icons as they were.
    if ("#fb0000".equalsIgnoreCase(
        drawingView.getPaintColorWrite()))
    {
      colorMenu.getChildAt(4).setBackgroundResource(
                                  R.drawable.colourpallette_red);
      brushMenu.getChildAt(2).setBackgroundResource(
                                  R.drawable.pencil_tool_red_icon);
    }
    else if ("#2dc100".equalsIgnoreCase(
                                              drawingView.getPaintColorWrite()))
    {
      colorMenu.getChildAt(4).setBackgroundResource(
                                  R.drawable.colourpallette_green);
      brushMenu.getChildAt(2).setBackgroundResource(
                                  R.drawable.pencil_tool_green_icon);
    }
    else if ("#000000".equalsIgnoreCase(
                                              drawingView.getPaintColorWrite()))
    {
      colorMenu.getChildAt(4).setBackgroundResource(
                                  R.drawable.colourpallette_black);
      brushMenu.getChildAt(2).setBackgroundResource(
                                  R.drawable.pencil_tool_black_icon);
    }
    else if ("#007ee8".equalsIgnoreCase(
                                              drawingView.getPaintColorWrite()))
    {
      colorMenu.getChildAt(4).setBackgroundResource(
                                  R.drawable.colourpallette_blue);
      brushMenu.getChildAt(2).setBackgroundResource(
                                  R.drawable.pencil_tool_blue_icon);
    }
  }

  /**
   * Images are skipped. For a selected shape a new parcel is filled via copy, given the current
   * shape colour, and wrapped in a new model passed to setModel.
   */
  private void applyColorToSelected()
  {
    WhiteboardViewModel model = attachmentLayout.getSelectedModel();

    if ( null != model)
    {
        Log.d(TAG, "selected model is : "+model );
    }
    else
    {
        Log.d(TAG, "selected model is null");
    }

    if (null != model && ShapeType.IMAGE != model.shapeType)
    {
      WhiteboardParcel parcel = new WhiteboardParcel();
      parcel.copy(model.whiteboardParcel);
      parcel.mColor = drawingView.getPaintColorForShapes();
      model = new WhiteboardViewModel(1.0f, parcel);

      attachmentLayout.setModel(model);
    }
  }

  /**
   * Same as applyColorToSelected but updates the stroke size, truncated to an int, instead of the
   * colour.
   */
  private void applySizeToSelected()
  {
    WhiteboardViewModel model = attachmentLayout.getSelectedModel();
    if (null != model && ShapeType.IMAGE != model.shapeType)
    {
      WhiteboardParcel parcel = new WhiteboardParcel();
      parcel.copy(model.whiteboardParcel);
      parcel.mSize = (int) drawingView.getPaintWidthForShapes();
      model = new WhiteboardViewModel(1.0f, parcel);

      attachmentLayout.setModel(model);
    }
  }

  private void deselectCurrentMenu()
  {
    if (null != selectedMenu)
    {
      // Eraser and resize menus keep their selected state after collapsing because it marks an
      // active mode, not just an open menu.
      if (eraserMenu != selectedMenu && resizeMenu != selectedMenu)
      {
        selectedMenu.setSelected(false);
      }
      selectedMenu.collapse();
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        selectedMenu.setBackground(null);
      }
      else
      {
        //noinspection deprecation
        selectedMenu.setBackgroundDrawable(null);
      }
    }

  }

  ///////////////////
  //Publicly Exposed
  ///////////////////

  @Override
  public void onResized(WhiteboardParcel parcel)
  {
    WhiteboardParcel updatedParcel = new WhiteboardParcel();
    updatedParcel.copy(parcel);
    updatedParcel.mActionType = ActionType.UPDATE.toString();
  }

  @Override
  public void onSelectionChanged(boolean empty)
  {
    // The layout's flag is fed straight into resize mode, so whether resize stays on follows the
    // value it reports.
    resizeMenu.setSelected(empty);
    setResizeMode(empty);
  }

  @Override
  public void onMenuExpanded(FloatingActionsMenu menu)
  {
    hideHelpScreen();
    // Closes and unhighlights the previous menu before the new one becomes current; eraser and
    // resize keep their selected state.
    if ( null != selectedMenu && menu != selectedMenu)
    {
      selectedMenu.collapse();
      if (resizeMenu != selectedMenu && eraserMenu != selectedMenu)
      {
        selectedMenu.setSelected(false);
      }
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        selectedMenu.setBackground(null);
      }
      else
      {
        //noinspection deprecation
        selectedMenu.setBackgroundDrawable(null);
      }
    }

    selectedMenu = menu;
    selectedMenu.setSelected(true);

    // Mode menus (resize, eraser) get no expanded background; the others get the tools background.
    if(resizeMenu != selectedMenu && eraserMenu != selectedMenu)
    {
      CompatUtils.setBackground(selectedMenu,
          CompatUtils.getDrawable(this, R.drawable.wb_tools_expand_bg));
    }
    // Expanding the eraser enters eraser mode and leaves resize mode; expanding resize does the
    // reverse and shows delete only if something is still selected.
    if (eraserMenu.equals(selectedMenu))
    {
      setEraserMode(true);
      setResizeMode(false);
      attachmentLayout.clearSelection();
    }
    if (selectedMenu.equals(resizeMenu))
    {
      analyticsTracker.resizeSelected();
      resizeMenu.setSelected(true);
      setEraserMode(false);
      setResizeMode(true);
      attachmentLayout.clearSelection();

      deleteImageButton.setVisibility(null == attachmentLayout
        .getSelectedModel() ? View.GONE : View.VISIBLE);
    }

    // After 300 ms the tools layout is raised above the other views, letting the expansion settle
    // first.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        writingToolsLayout.bringToFront();
        if(!eraserMenu.equals(selectedMenu) &&
          resizeMenu.equals(selectedMenu))
        {
        }
      }
    }, 300);
    scrollView.setEnableScrolling(false);
  }

  @Override
  public void onMenuCollapsed()
  {
    // On collapse, eraser and resize re-apply their modes, so collapsing either menu leaves that
    // mode active.
    if (null != selectedMenu)
    {

      if ( selectedMenu != resizeMenu && selectedMenu != eraserMenu )
      {
        selectedMenu.setSelected(false);
      }
      scrollView.setEnableScrolling(false);
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        selectedMenu.setBackground(null);
      }
      else
      {
        //noinspection deprecation
        selectedMenu.setBackgroundDrawable(null);
      }
      if ( selectedMenu == eraserMenu )
      {
        setEraserMode(true);
        setResizeMode(false);
        attachmentLayout.clearSelection();
      }
      if ( resizeMenu == selectedMenu )
      {
        setResizeMode(true);
        setEraserMode(false);
        attachmentLayout.clearSelection();
        deleteImageButton.setVisibility(null == attachmentLayout
          .getSelectedModel() ? View.GONE : View.VISIBLE);
      }
    }
  }

  @Override
  public void onDispatchTouch(View target, MotionEvent ev)
  {
    // Any touch-down on the board closes the open menu first.
    if (MotionEvent.ACTION_DOWN == ev.getAction())
    {
      deselectCurrentMenu();
    }

    if (resizeMode)
    {
      // In resize mode only single-finger touches on the attachment layout are forwarded, after
      // mapping through touchMatrix; other touches are dropped here.
      if ( attachmentLayout == target && 1 == ev.getPointerCount() )
      {
        ev.transform(touchMatrix);
        attachmentLayout.onTouchEvent(ev);
        // show the delete button once a model is selected
        if (null != attachmentLayout.getSelectedModel() &&
          View.VISIBLE != deleteImageButton.getVisibility())
        {
          deleteImageButton.setVisibility(View.VISIBLE);
        }

        // Runs only when resizeMode was cleared during attachmentLayout.onTouchEvent; the same
        // event is then given to the drawing view and the scroll view returns to the top.
        if(!resizeMode)
        {
          drawingView.onTouchEvent(ev);
          scrollView.fullScroll(View.FOCUS_UP);
        }
      }
    }
    else if (1 == ev.getPointerCount())
    {
      ev.transform(touchMatrix);
      drawingView.onTouchEvent(ev);
    }
    else
    {
      // A second finger ends the current scribble, so a pinch does not keep extending a stroke.
      drawingView.finishScribble();
    }
  }

  @Override
  public void onApplyMatrix(View target, Matrix matrix)
  {
    // Matrix.invert leaves touchMatrix untouched when the matrix is singular, so the reset makes
    // touches fall back to the identity mapping.
    touchMatrix.reset();
    matrix.invert(touchMatrix);
    float[] values = new float[9];
    matrix.getValues(values);
  }

  /**
   * The drawing callbacks below do nothing here; strokes stay inside the drawing view and reach
   * the output only through the bitmap captured on Done.
   */
  @Override
  public void onTouchReleased() {}

  @Override
  public void onPointsReady(ArrayList<CoordinateParcel> coords, long time,
    boolean single) {}

  @Override
  public void onBottomStateChanged(boolean showing) {}

  @Override
  public void onStrokeVisibilityChanged(String strokeId, boolean state,
    boolean fromUser) {}

  @Override
  public void onStrokeEnded() {}

  @Override
  public void onDrawingChanged(boolean canUndo) {}

  @Override
  public void onDrawn() {}

  @Override
  public void onStrokesChanged(ArrayList<Stroke> strokes) {}

  @Override
  public void onScribbleDiscarded() {}

  @Override
  public void onTransactionEnded() {}

  //////////////////////
  //Implementation Only
  /////////////////////

  View.OnClickListener doneClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      hideHelpScreen();
      // Disabling the button stops a second save while one is running; handleSaveResult re-enables
      // it on failure.
      doneButton.setEnabled(false);
      // Resetting the zoom first makes the capture show the board at scale 1 rather than the
      // current pan and zoom.
      zoomDragLayout.reset();
      imageBitmap = createBitmapFromView(zoomDragLayout);
      new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  };

  /**
   * Compresses imageBitmap to a new image file off the UI thread, then finishes with the path or
   * shows an error on the UI thread.
   */
  private class SaveImageTask extends AsyncTask<Void, Void, Boolean>
  {
    @Override
    protected Boolean doInBackground(Void... params)
    {
      return saveImage(params);
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
      handleSaveResult(success);
    }

    protected Boolean saveImage(Void... params)
    {
      boolean result = true;
      // The file comes from CameraUtils.createImageFile, and its path is read in handleSaveResult.
      imageFile = CameraUtils.createImageFile();
      try
      {
        FileOutputStream out = new FileOutputStream(imageFile);
        try
        {
          // JPEG at quality 80; the stream is closed in finally even if compress or flush throws.
          imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
          out.flush();
        }
        finally
        {
          out.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        result = false;
      }

      return result;
    }

    protected void handleSaveResult(Boolean success)
    {
      super.onPostExecute(success);
      if(success)
      {
        Log.d(TAG, "saving image completed");
        Intent intent = new Intent();
        // Returned under "image_data", the key getImage and the camera result use for image paths.
        intent.putExtra("image_data", imageFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
      }
      else
      {
        doneButton.setEnabled(true);
        Toast.makeText(DrawingViewActivity.this,
                                "Unable to save image. Kindly try again",
                                Toast.LENGTH_SHORT).show();
      }
    }
  }


  View.OnClickListener fabClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      Log.d(TAG, "onFABClickListeners");
      String shapeType = ShapeType.DRAW.toString();
      // Any tool press first leaves the eraser, so choosing a brush, colour or shape always ends
      // erasing.
      if (drawingView.isWriteEraser())
      {
        setEraserMode(false);
      }
      switch (v.getId())
      {
        case R.id.wb_pencil_small_fab:
          drawingView.setWriteBrushSize(drawingView.thinStrokeWidth, 1.0f);
          applySizeToSelected();
          updateBrushIcons();
          analyticsTracker.brushSizeSmallSelected();
          break;
        case R.id.wb_pencil_medium_fab:
          drawingView.setWriteBrushSize(drawingView.mediumStrokeWidth, 1.0f);
          applySizeToSelected();
          updateBrushIcons();
          analyticsTracker.brushSizeMediumSelected();
          break;
        case R.id.wb_color_black_fab:
          // The colour is changed only when it differs; the selected shape and icons are updated
          // either way.
          if (!"#000000".equalsIgnoreCase(
                                    drawingView.getPaintColorWrite()))
          {
            drawingView.setBrushColorWrite("#000000");
          }
          applyColorToSelected();
          updateBrushIcons();
          analyticsTracker.blackColorSelected();
          break;
        case R.id.wb_color_red_fab:
          if (!"#fb0000".equalsIgnoreCase(
                                drawingView.getPaintColorWrite()))
          {
            drawingView.setBrushColorWrite("#fb0000");
          }
          applyColorToSelected();
          updateBrushIcons();
          analyticsTracker.redColorSelected();
          break;
        case R.id.wb_color_blue_fab:
          if (!"#007ee8".equalsIgnoreCase(
                                  drawingView.getPaintColorWrite()))
          {
            drawingView.setBrushColorWrite("#007ee8");
          }
          applyColorToSelected();
          updateBrushIcons();
          analyticsTracker.blueColorSelected();
          break;
        case R.id.wb_color_green_fab:
          if (!"#2dc100".equalsIgnoreCase(
                                drawingView.getPaintColorWrite()))
          {
            drawingView.setBrushColorWrite("#2dc100");
          }
          applyColorToSelected();
          updateBrushIcons();
          analyticsTracker.greenColorSelected();
          break;
        case R.id.wb_gallery_fab:
          analyticsTracker.gallerySelected();
          Intent intent = new Intent(DrawingViewActivity.this, AlbumSelectActivity.class);
          // Limits the picker to one image; request 111 is handled by the list case in
          // onActivityResult.
          intent.putExtra("limit", 1);
          startActivityForResult(intent, 111);
          break;
        case R.id.wb_camera_fab:
          openCamera();
          break;
        case R.id.rectangle:
          shapeType = ShapeType.RECT.toString();
          analyticsTracker.rectangleSelected();
          break;
        case R.id.ellipse:
          shapeType = ShapeType.ELLIPSE.toString();
          analyticsTracker.ellipseSelected();
          break;
        case R.id.line:
          shapeType = ShapeType.LINE.toString();
          analyticsTracker.lineSelected();
          break;
        case R.id.triangle:
          shapeType = ShapeType.RIGHTTRIANGLE.toString();
          analyticsTracker.rightTriangleSelected();
          break;
        case R.id.isosceles:
          shapeType = ShapeType.TRIANGLE.toString();
          analyticsTracker.isoscelesTriangleSelected();
          break;
        case R.id.arc:
          shapeType = ShapeType.ARC.toString();
          analyticsTracker.arcSelected();
          break;
      }

      // Shape buttons switch to resize mode, enable the attachment layout's drawing cache for
      // addShape's check, and reset the zoom. Brush, colour, gallery and camera buttons keep the
      // DRAW type and leave resize mode instead.
      if(!shapeType.equalsIgnoreCase(ShapeType.DRAW.toString()))
      {
        resizeMenu.setSelected(true);
        setResizeMode(true);
        attachmentLayout.setDrawingCacheEnabled(true);
        addShape(shapeType);

        zoomDragLayout.reset();
      }
      else
      {
        setResizeMode(false);
        attachmentLayout.clearSelection();
      }

      if(null != selectedMenu)
      {
        // Toggling closes the menu that was open when the button was pressed.
        selectedMenu.toggle();
      }
    }
  };

  View.OnClickListener deleteClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Acts only on the selected model. Its parcel is marked REMOVE and wrapped in a new model
      // for removeModelView; its timestamp and points are then set to -1.
      WhiteboardViewModel removedModel = attachmentLayout.getSelectedModel();
      if( null != removedModel )
      {
        WhiteboardParcel parcel = removedModel.whiteboardParcel;
        parcel.mActionType = ActionType.REMOVE.toString();
        attachmentLayout.removeModelView(new WhiteboardViewModel(
          1.0f, parcel));

        parcel.mTimeStamp = System.currentTimeMillis();
        parcel.mStartPoint = new CoordinateParcel(-1, -1);
        parcel.mEndPoint = new CoordinateParcel(-1, -1);

        // After a delete the icons show black, the brush is thin and resize mode is off.
        resetColorAndBrushIcons();
        drawingView.setWriteBrushSize(drawingView.thinStrokeWidth, 1.0f);
        setResizeMode(false);
        scrollView.fullScroll(View.FOCUS_UP);
      }
    }
  };

  private BroadcastReceiver helpReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (null != intent )
        {
            Log.d(TAG, "onReceive: "+intent.getAction());
            if ( TextUtils.equals(intent.getAction(),
                    "com.norsanix.chat.action.NOTIFY_DOODLE_HELP_COUNT") )
            {
                // get the help screen view count
                int helpScreenViewCount = intent.getExtras().getInt("startIndex");
                // The overlay appears only while the stored view count is below 2, so it is shown
                // on the first two visits; a count of 2 or more hides it.
                if ( helpScreenViewCount < 2 )
                {
                    // show the help screen layout
                    helpScreenLayout.setVisibility(View.VISIBLE);
                    // Marking help as shown stops onResume from requesting the count again.
                    helpScreenShown = true;
                }
                else
                    helpScreenLayout.setVisibility(View.GONE);
            }
        }
    }
  };

}
