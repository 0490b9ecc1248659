/*
 * Hosts a grid where the user taps or long-presses images to mark them, then moves the marked
 * files into one folder. Once storage permission is granted, a background scan reads the media
 * store and posts coded messages to UiHandler, which shows the spinner, publishes the list or
 * shows the error text. From onStart until onStop, a content observer on the image store restarts
 * the scan whenever the store changes; onStop joins the scan and drops the handler. MoveImagesTask
 * renames the marked files, rewrites their media store rows, and then finishes the activity.
 */
package fortune.gallery.newgallery.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.ImageSelectAdapter;
import fortune.gallery.newgallery.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Lists every image in the media store for selection and moves the selected files into albumPath.
 * The scan thread builds each list; the UI thread copies it into the static images list, which the
 * adapter reads.
 */
public class AllImageActivity extends PermissionActivity implements View.OnClickListener {

  /**
   * Both threads use this list: the scan thread reads it to carry marks over, and the UI thread
   * refills it. onDestroy nulls it, so the next instance starts with no earlier marks.
   */
  public static ArrayList<ImageItem> images;
  private static final String TAG = "AllImageActivity";
  private ImageSelectAdapter adapter;
  private String albumPath;
  private ImageView backButton;
  private boolean changed = false;
  private ContentObserver mediaObserver;
  private TextView errorView;
  private GridView gridView;
  private Handler handler;
  /**
   * The current scan thread. Each startLoad replaces it, and stopLoad interrupts and joins it.
   */
  private Thread loadThread;
  private TextView moveButton;
  private ProgressBar progressBar;
  /**
   * Column order matters: the scanner reads index 0 as the id, 1 as the display name and 2 as the
   * file path.
   */
  private final String[] projection = new String[]{"_id", "_display_name", "_data"};
  /**
   * Running count of marked images, which toggleSelection keeps in step with the selected flags.
   */
  private int selectedCount = 0;
  private Toolbar toolbar;
  private TextView titleView;

  /**
   * Between onStop and the next onStart the handler is null, so the message is dropped and a late
   * scan result is discarded rather than delivered.
   */
  private void sendMessage(int i, Object obj) {
    if (this.handler != null) {
      Message obtainMessage = this.handler.obtainMessage();
      obtainMessage.what = i;
      obtainMessage.obj = obj;
      obtainMessage.sendToTarget();
    }
  }

  /**
   * The previous scan is interrupted, not joined, so the calling thread does not wait for it. It
   * stops at its next cursor row without publishing.
   */
  private void startLoad(Runnable runnable) {
    if (this.loadThread != null) {
      this.loadThread.interrupt();
    }
    this.loadThread = new Thread(runnable);
    this.loadThread.start();
  }

  /**
   * Uses 4 columns in portrait and 8 otherwise, and makes each cell that fraction of the screen
   * width: a 1080-pixel-wide portrait screen gives 1080 / 4 = 270-pixel cells. Before the adapter
   * exists only the column count changes; UiHandler calls this again once the adapter is created.
   */
  private void updateColumns(int orientation) {
    WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService("window");
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    if (this.adapter != null) {
      this.adapter.setImageSize(orientation == Configuration.ORIENTATION_PORTRAIT ? displayMetrics.widthPixels / 4 : displayMetrics.widthPixels / 8);
    }
    this.gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 8);
  }

  private void sendState(int i) {
    sendMessage(i, null);
  }

  /**
   * Builds a new list by checking every selected flag in images, and returns an empty list when
   * images is null.
   */
  private ArrayList<ImageItem> getSelectedImages() {
    ArrayList<ImageItem> arrayList = new ArrayList<>();
    int size = images == null ? 0 : images.size();
    for (int i = 0; i < size; i++) {
      if (images.get(i).selected) {
        arrayList.add(images.get(i));
      }
    }
    return arrayList;
  }

  private void loadImages() {
    startLoad(new ImageScanner(this));
  }

  /**
   * Unlike startLoad, this waits for the scan to end, so onStop returns only once the thread has
   * stopped using the cursor. If the waiting thread is itself interrupted, the exception is
   * printed and the wait ends early.
   */
  private void stopLoad() {
    if (this.loadThread != null && this.loadThread.isAlive()) {
      this.loadThread.interrupt();
      try {
        this.loadThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Both tap and long press call this, so grid positions must index images directly. The count
   * moves by one in the same direction as the flag, and the grid redraws to show or hide the
   * overlay.
   */
  public void toggleSelection(int i) {
    this.changed = true;
    images.get(i).selected = !images.get(i).selected;
    if (images.get(i).selected) {
      this.selectedCount++;
    } else {
      this.selectedCount--;
    }
    if (this.selectedCount <= 0) {
      this.changed = false;
    }
    this.adapter.notifyDataSetChanged();
  }

  /**
   * getSelectedImages runs twice, and the second list goes to the task. With nothing marked, only
   * a toast appears and the screen stays open.
   */
  public void moveSelectedImages() {
    if (getSelectedImages().size() > 0) {
      new MoveImagesTask(this, getSelectedImages(), this.albumPath).execute((Void[]) null);
    } else {
      Toast.makeText(this, "Select photo", Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onPermissionGranted() {
    // Code 1001 makes UiHandler call loadImages, so the scan starts from the message queue.
    sendState(1001);
  }

  @Override
  protected void onPermissionPreCheck() {
    // Hides the grid and spinner while the check is pending; message 2001, 2002 or 2005 later
    // shows the right view.
    this.progressBar.setVisibility(View.INVISIBLE);
    this.gridView.setVisibility(View.INVISIBLE);
  }

  public void onBackPressed() {
    super.onBackPressed();
  }

  public void onClick(View view) {
    int id = view.getId();
    if (id != R.id.btnBack) {
      if (id == R.id.btnMoveToAlbum) {
        moveSelectedImages();
      }
    } else {
      onBackPressed();
    }
  }

  /**
   * Rotation delivered here rebuilds the column count and cell size for the new orientation.
   */
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    updateColumns(configuration.orientation);
  }

  protected void onCreate(Bundle bundle) {
    // Full screen is set before super.onCreate and the layout.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(bundle);
    setContentView(R.layout.all_image_activity);
    setSnackbarAnchor((View) findViewById(R.id.layout_image_select));
    ((RelativeLayout) findViewById(R.id.mainrl)).setBackgroundColor(Color.BLACK);
    Intent intent = getIntent();
    if (intent == null) {
      finish();
    }
    // Destination prefix for moved files; MoveImagesTask appends file names to it with no
    // separator.
    this.albumPath = intent.getStringExtra("albumPath");
    this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    this.backButton = (ImageView) this.toolbar.findViewById(R.id.btnBack);
    this.titleView = (TextView) this.toolbar.findViewById(R.id.toolbarTitle);
    this.moveButton = (TextView) this.toolbar.findViewById(R.id.btnMoveToAlbum);
    this.titleView.setText("Select Image");
    this.titleView.setVisibility(View.VISIBLE);
    this.moveButton.setVisibility(View.VISIBLE);
    this.moveButton.setOnClickListener(this);
    this.backButton.setOnClickListener(this);
    setSupportActionBar(this.toolbar);
    this.errorView = (TextView) findViewById(R.id.text_view_error);
    this.errorView.setVisibility(View.INVISIBLE);
    this.progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
    this.gridView = (GridView) findViewById(R.id.grid_view_image_select);
    this.gridView.setOnItemClickListener(new ItemClickListener(this));
    this.gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
    applyTypeface((ViewGroup) findViewById(android.R.id.content));
  }

  protected void onDestroy() {
    super.onDestroy();
    images = null;
    if (this.adapter != null) {
      this.adapter.release();
    }
    this.gridView.setOnItemClickListener(null);
  }

  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() != android.R.id.home) {
      return false;
    }
    onBackPressed();
    return true;
  }

  protected void onPause() {
    super.onPause();
  }

  public void onResume() {
    super.onResume();
  }

  protected void onStart() {
    super.onStart();
    this.handler = new UiHandler(this);
    // The observer is built with the handler, so onChange runs on the UI thread and calls
    // loadImages, which interrupts any running scan and starts a new one. The true flag also
    // reports changes to rows below the image URI.
    this.mediaObserver = new ContentObserver(this.handler) {
      public void onChange(boolean z) {
        AllImageActivity.this.loadImages();
      }
    };
    getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.mediaObserver);
    requestStoragePermission();
  }

  protected void onStop() {
    super.onStop();
    // The scan is joined first. The queued messages are then cleared and the handler is nulled, so
    // no pending 2002 is applied while stopped.
    stopLoad();
    getContentResolver().unregisterContentObserver(this.mediaObserver);
    this.mediaObserver = null;
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
      this.handler = null;
    }
  }

  // Reads the media store from newest to oldest and keeps the common image types,
  // preserving the selection of images that were already selected.
  class ImageScanner implements Runnable {
    final AllImageActivity activity;

    private ImageScanner(AllImageActivity allImageActivity) {
      this.activity = allImageActivity;
    }

    public void run() {
      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      // Only the first scan, before the adapter exists, shows the spinner; later scans refresh the
      // grid in place.
      if (this.activity.adapter == null) {
        this.activity.sendState(2001);
      }
      // Collects the ids of marked items whose files still exist, so matching rows in the new scan
      // come back marked. A file deleted since the last scan loses its mark.
      HashSet<Long> selectedIds = new HashSet<>();
      if (AllImageActivity.images != null) {
        int size = AllImageActivity.images.size();
        for (int i = 0; i < size; i++) {
          ImageItem imageItem = AllImageActivity.images.get(i);
          if (new File(imageItem.path).exists() && imageItem.selected) {
            selectedIds.add(imageItem.id);
          }
        }
      }
      // Rows are sorted by date_added ascending, so walking back from the last row gives newest
      // first.
      Cursor query = this.activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.activity.projection, null, null, "date_added");
      if (query == null) {
        // A null cursor means the query did not run; code 2005 replaces the spinner with the error
        // text.
        this.activity.sendState(2005);
        return;
      }
      Collection arrayList = new ArrayList(query.getCount());
      if (query.moveToLast()) {
        // The interrupt flag is tested and cleared once per row. If it is set, the cursor is
        // closed and the thread returns without posting, so a superseded scan never overwrites a
        // newer one.
        while (!Thread.interrupted()) {
          long id = query.getLong(query.getColumnIndex(this.activity.projection[0]));
          String name = query.getString(query.getColumnIndex(this.activity.projection[1]));
          String path = query.getString(query.getColumnIndex(this.activity.projection[2]));
          boolean selected = selectedIds.contains(id);
          File file = new File(path);
          // A row is added only if its path is non-empty, the file exists and the extension is
          // jpg, jpeg, png or gif in all-lower or all-upper case; a mixed-case name such as Jpg is
          // dropped.
          if (!path.equals("")) {
            if (file.exists()) {
              String absolutePath = file.getAbsolutePath();
              // Takes the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
              // path is taken, e.g. /x/photo, and it fails the type test.
              String extension = absolutePath.substring(absolutePath.lastIndexOf(".") + 1);
              if (extension != null || !extension.equals("")) {
                if (extension.equals("JPG") || extension.equals("jpg") || extension.equals("PNG") || extension.equals("png") || extension.equals("jpeg") || extension.equals("JPEG") || extension.equals("gif") || extension.equals("GIF")) {
                  arrayList.add(new ImageItem(id, name, path, "", "", selected));
                }
              } else {
                Log.e(AllImageActivity.TAG, "no image found on sdcard");
              }
            } else {
              Log.e(AllImageActivity.TAG, "file not exist");
            }
          } else {
            Log.e(AllImageActivity.TAG, path);
          }
          if (query.moveToPrevious()) {
            continue;
          }
          // When moving back past the first row fails, the walk is over and the full list is
          // posted with code 2002.
          query.close();
          this.activity.sendMessage(2002, arrayList);
          return;
        }
        query.close();
        return;
      }
      // An empty cursor still posts an empty list, so the grid appears with no cells.
      query.close();
      this.activity.sendMessage(2002, arrayList);
    }
  }

  /**
   * Renames each file to targetPath + name, then replaces its media store row. A file whose name is
   * already taken in targetPath, or whose rename fails, is skipped, and the toast tells of it.
   */
  public class MoveImagesTask extends AsyncTask<Void, Void, Void> {

    final AllImageActivity activity;
    ArrayList<ImageItem> items = new ArrayList<>();
    ProgressDialog pd;
    private String targetPath;
    boolean failed;

    public MoveImagesTask(AllImageActivity allImageActivity, ArrayList<ImageItem> arrayList, String str) {
      this.activity = allImageActivity;
      this.items = arrayList;
      this.targetPath = str;
      this.pd = new ProgressDialog(this.activity);
    }

    protected Void runInBackground(Void... voidArr) {
      return moveFiles(voidArr);
    }

    protected void handleResult(Void voidR) {
      showResult(voidR);
    }

    /**
     * Runs on the AsyncTask worker thread. The destination folder is created first; an existing
     * folder is fine. The target is targetPath + name, so targetPath must end with a separator:
     * "/x/Album/" + "a.jpg" gives /x/Album/a.jpg.
     */
    protected Void moveFiles(Void... voidArr) {
      ArrayList arrayList = new ArrayList();
      new File(this.targetPath).mkdirs();
      for (int i = 0; i < this.items.size(); i++) {
        File source = new File(this.items.get(i).path);
        File target = new File(this.targetPath + this.items.get(i).name);
        String parent = target.getParent();
        // Existence is checked before renaming, so a file already in the destination is never
        // replaced. renameTo reports failure by returning false, which also marks the run failed.
        if (!target.exists() && source.renameTo(target)) {
          try {
            // The old row is deleted by its path and a new row is inserted with the new path and
            // the file's modified time. An exception here is printed but does not set failed.
            this.activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{source.getPath()});
            arrayList.add(new ImageItem(this.items.get(i).id, System.currentTimeMillis() + this.items.get(i).name, this.items.get(i).path, target.getPath(), parent, false));
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", target.getPath());
            contentValues.put("datetaken", target.lastModified());
            this.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            this.activity.getContentResolver().notifyChange(Uri.parse("file://" + target.getPath()), null);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          failed = true;
        }
      }
      return null;
    }

    /**
     * Runs on the UI thread after every item is processed. A single skipped item among many is
     * enough for the error toast.
     */
    protected void showResult(Void voidR) {
      super.onPostExecute(voidR);
      this.pd.dismiss();
      Toast.makeText(this.activity, failed ? "Error while moving Image" : "Sucsess", Toast.LENGTH_SHORT).show();
      this.activity.adapter.notifyDataSetChanged();
      this.activity.finish();
    }

    @Override
    protected Void doInBackground(Void... voidArr) {
      return runInBackground(voidArr);
    }

    @Override
    protected void onPostExecute(Void voidR) {
      handleResult(voidR);
    }

    /**
     * The spinner dialog is shown before the worker starts and is dismissed in showResult.
     */
    protected void onPreExecute() {
      super.onPreExecute();
      this.pd.setMessage("Loading...");
      this.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.pd.setIndeterminate(false);
      this.pd.show();
    }
  }

  /**
   * Created in onStart on the main thread, so every view change driven by the scan happens here.
   * Code 1001 starts a scan, 2001 shows the spinner, 2002 delivers a list and 2005 shows the error
   * text; any other code goes to Handler.
   */
  class UiHandler extends Handler {
    final AllImageActivity activity;

    UiHandler(AllImageActivity allImageActivity) {
      this.activity = allImageActivity;
    }

    public void handleMessage(Message message) {
      switch (message.what) {
        case 1001:
          this.activity.loadImages();
          return;
        case 2001:
          this.activity.progressBar.setVisibility(View.VISIBLE);
          this.activity.gridView.setVisibility(View.INVISIBLE);
          return;
        case 2002:
          // The scan's list is copied into images here, on the UI thread, in place so the adapter,
          // which holds the same object, sees the new contents. The first 2002 creates the adapter
          // over images. Later ones only notify.
          if (AllImageActivity.images == null) {
            AllImageActivity.images = new ArrayList<>();
          }
          AllImageActivity.images.clear();
          AllImageActivity.images.addAll((Collection<ImageItem>) message.obj);
          if (this.activity.adapter == null) {
            this.activity.adapter = new ImageSelectAdapter(this.activity, this.activity.getApplicationContext(), AllImageActivity.images);
            this.activity.gridView.setAdapter(this.activity.adapter);
            this.activity.progressBar.setVisibility(View.INVISIBLE);
            this.activity.gridView.setVisibility(View.VISIBLE);
            // Cell size can be applied only now, because updateColumns skips it while the adapter
            // is null.
            this.activity.updateColumns(this.activity.getResources().getConfiguration().orientation);
            return;
          }
          this.activity.adapter.notifyDataSetChanged();
          return;
        case 2005:
          this.activity.progressBar.setVisibility(View.INVISIBLE);
          this.activity.errorView.setVisibility(View.VISIBLE);
          return;
        default:
          super.handleMessage(message);
          return;
      }
    }
  }

  class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AllImageActivity activity;

    ItemLongClickListener(AllImageActivity allImageActivity) {
      this.activity = allImageActivity;
    }

    /**
     * Returning true consumes the long press, so the grid's tap listener does not also toggle the
     * item back.
     */
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long j) {
      this.activity.toggleSelection(position);
      return true;
    }
  }

  class ItemClickListener implements AdapterView.OnItemClickListener {
    final AllImageActivity activity;

    ItemClickListener(AllImageActivity allImageActivity) {
      this.activity = allImageActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
      this.activity.toggleSelection(i);
    }
  }
}
