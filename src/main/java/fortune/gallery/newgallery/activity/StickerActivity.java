package fortune.gallery.newgallery.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.meetme.android.horizontallistview.HorizontalListView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.adapter.StickerAdapter;
import fortune.gallery.newgallery.utils.GalleryState;
import fortune.gallery.newgallery.utils.StickerFolderAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StickerActivity extends Activity {

    /**
     * Set to the latest created instance in onCreate and cleared in onDestroy.
     */
    public static StickerActivity instance;
    GridView gridView;
    ArrayList<String> stickerPaths;
    HorizontalListView folderList;
    ImageView backButton;

    public void loadStickers(String dir) {
        // A fresh list on each call keeps paths from the previously shown folder out of the new
        // grid.
        stickerPaths = new ArrayList<>();
        String[] stickers = null;
        try {
            stickers = getAssets().list(dir);
            for (String sticker : stickers) {
                stickerPaths.add("file:///android_asset/" + dir + "/" + sticker);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A new adapter replaces the old one on every folder change.
        StickerAdapter stickerAdapter = new StickerAdapter(getApplicationContext(), stickerPaths);
        gridView.setAdapter(stickerAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StickerActivity.instance = this;
        this.backButton = findViewById(R.id.imgback);
        this.gridView = findViewById(R.id.recyclerView);
        this.folderList = findViewById(R.id.hlv);
        // An IOException here leaves the folder list without an adapter, but the grid below is
        // still filled from the saved folder.
        try {
            String[] folders = getAssets().list("Sticker");
            ArrayList<String> itemList = new ArrayList<String>(Arrays.asList(folders));

            StickerFolderAdapter folderAdapter = new StickerFolderAdapter(getApplicationContext(), itemList);
            this.folderList.setAdapter(folderAdapter);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerActivity.this.finish();
            }
        });


        // GalleryState.stickerFolder is static, so the folder picked last is shown again when the
        // activity reopens.
        loadStickers(GalleryState.stickerFolder);


        this.folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped entry is prefixed with Sticker/ to form the asset path that
                // loadStickers lists.
                GalleryState.stickerFolder = "Sticker/" + parent.getItemAtPosition(position);
                loadStickers(GalleryState.stickerFolder);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed activity reachable.
        StickerActivity.instance = null;
    }


}
