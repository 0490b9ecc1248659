/*
 * Home screen fragment whose three image buttons swap the content of R.id.frame_layout for the
 * gallery albums, the video albums or the private fragment, and each also sets MainActivity's
 * static title text. Creating the view inflates fragment_home, makes MainActivity's add-album
 * button visible and immediately loads AlbumSelectFragment, so the gallery is shown by default.
 * MainActivity.titleText and addAlbumButton are read as static fields, so they must be set before
 * this fragment's view is created or its buttons are clicked.
 */
package fortune.gallery.newgallery.hidden;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fortune.gallery.newgallery.R;
import fortune.gallery.newgallery.activity.MainActivity;

public class HomeFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {

    View rootView;
    ImageView imagesButton, videosButton, privateButton;

    /**
     * replace removes whatever fragment was in frame_layout, so only one section shows at a time;
     * the three show methods differ only in title and fragment.
     */
    public void showGallery() {
        MainActivity.titleText.setText("Gallery");
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frame_layout, AlbumSelectFragment.newInstance());
        t.commit();
    }

    public void showVideos() {
        MainActivity.titleText.setText("Videos");
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frame_layout, VideoAlbumFragment.newInstance());
        t.commit();
    }

    public void showPrivate() {
        MainActivity.titleText.setText("Private");
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frame_layout, PrivateFragment.newInstance());
        t.commit();
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * super.onCreateView is not called, so the preferenceStore and typeface inherited from
     * BaseFragment are not set for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        MainActivity.addAlbumButton.setVisibility(View.VISIBLE);
        imagesButton = (ImageView) rootView.findViewById(R.id.ivimg);
        videosButton = (ImageView) rootView.findViewById(R.id.ivvideo);
        privateButton = (ImageView) rootView.findViewById(R.id.ivprivate);

        imagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGallery();
            }
        });
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideos();
            }
        });
        privateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivate();
            }
        });

        // Same replace as showGallery, but the title text is left unchanged.
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.frame_layout, AlbumSelectFragment.newInstance());
        t.commit();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }
}
