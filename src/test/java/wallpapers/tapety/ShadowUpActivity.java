package wallpapers.tapety;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of going up, which Robolectric leaves undone: the parent is started on top of
 * the cleared task and this activity finishes, as Android does.
 */
@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        // The flag goes on the intent itself, so tests can read it from the started intent.
        activity.startActivity(upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
        // True means the up navigation was handled.
        return true;
    }
}
