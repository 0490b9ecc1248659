package fortune.gallery.newgallery.transformer;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

/**
 * Page transformer that slides the leaving page away as usual while the next page is pulled out
 * from under it at half speed, like a drawer.
 */
public class DrawerTransformer extends ABaseTransformer {

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View view, float position) {
        if (position > 0 && position <= 1) {
            view.setTranslationX(-view.getWidth() * position / 2f);
        }
    }
}
