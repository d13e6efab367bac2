/*
 * Builds Android views in code: image buttons, auto-resizing text, lists, search views, linear
 * layouts and seek bars. Each gets layout params meant for a LinearLayout parent. Button sizes
 * come from getIconSize, which reads the display through getScreenSize and scales the shorter side
 * of the screen. changeSearchViewTextColor walks a view tree recursively to recolor its text and
 * restyle the search box's framework parts.
 */
package si.garnodor.playlister.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import si.garnodor.playlister.R;
import si.garnodor.playlister.wigets.AutoResizeTextView;

public class GraphicFactory {

    /*
        Prepares the button view
     */
    public static ImageButton prepareButton(String tag, int resource, float size, Context context) throws Exception {
        // Short form with no stretch and zero margins on every side.
        return prepareButton(tag, resource, size, false, 0,0,0,0, context);
    }
    public static ImageButton prepareButton(String tag, int resource, float size, boolean stretch, Context context) throws Exception {
        // Same as above, but the caller chooses stretch; margins are still zero.
        return prepareButton(tag, resource, size, stretch, 0,0,0,0, context);
    }

    /*
        Prepares the button view
     */
    public static ImageButton prepareButton(String tag, int resource, float size, boolean stretch, int ml, int mt, int mr, int mb, Context context) throws Exception {
        ImageButton button = new ImageButton(context);
        button.setTag(tag);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);

        button.setPadding(5, 5, 5, 5);
        button.setBackground(context.getResources().getDrawable(R.drawable.roundbutton));

        // Both dimensions start as FILL_PARENT. Height is then replaced by the icon length, and
        // width is replaced too unless stretch is set, in which case the button keeps filling its
        // parent's width.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        layoutParams.setMargins(ml, mt, mr, mb);

        // Set the button's layout parameters
        int len = GraphicFactory.getIconSize(size, context);
        // The length is a fraction of the screen's shorter side, e.g. size 0.1 on a 1080x1920
        // screen gives 108 pixels. If sizing fails it is -1, which as a layout dimension equals
        // MATCH_PARENT.
        if (!stretch) {layoutParams.width = len;}
        layoutParams.height = len;
        // With weight 1, sibling views that also have weight 1 split the parent's leftover space
        // evenly.
        layoutParams.weight = 1;
        button.setLayoutParams(layoutParams);

        button.setImageResource(resource);

        return button;
    }

    /*
        Prepares the text view
     */
    public static AutoResizeTextView prepareText(String label, int textSize, int width, int height, int color, boolean bold, Context context) {
        AutoResizeTextView text = new AutoResizeTextView(context);

        // Width and height are passed through unchanged, so callers may give pixel counts or the
        // LayoutParams constants.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.weight = 1;
        text.setLayoutParams(layoutParams);
        text.setGravity(Gravity.CENTER);
        text.setText(label);
        // The color argument is a color resource id, not a packed color value, and is resolved
        // through the context's resources.
        text.setTextColor(context.getResources().getColor(color));
        text.setTextSize(textSize);

        if (bold) {
            // Keeps the current typeface family and only adds the bold style.
            text.setTypeface(text.getTypeface(), Typeface.BOLD);
        }

        return text;
    }

    /*
        Prepares the list view
     */
    public static ListView prepareList(int background, Context context) throws Exception {
        ListView list = new ListView(context);
        list.setPadding(5, 5, 5, 5);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        layoutParams.weight = 1;
        list.setLayoutParams(layoutParams);
        // A background id of zero means no drawable is set, so the view keeps its default
        // background.
        if (background != 0) {
            list.setBackground(context.getResources().getDrawable(background));
        }

        return list;
    }

    /*
        Prepares the search view
     */
    public static SearchView prepareSearch(int background, Context context) throws Exception {
        SearchView search = new SearchView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        search.setLayoutParams(layoutParams);

        if (background != 0) {
            search.setBackground(context.getResources().getDrawable(background));
        }

        return search;
    }

    /*
        Prepares the Layouts.
     */
    public static LinearLayout prepareLayout(int background, int orientation, int align, int height, boolean under, Context context) throws Exception {
        LinearLayout layout = new LinearLayout(context);

        layout.setOrientation(orientation);
        // Gravity Align
        layout.setGravity(align);

        // The layout spans its parent's width. Height is the caller's value, so it may be a pixel
        // count or a LayoutParams constant.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                height);

        // Margin
        layoutParams.topMargin = 5;
        // When under is true, only the 5-pixel top margin remains; otherwise the layout gets 5
        // pixels above and below.
        if (!under) {
            layoutParams.bottomMargin = 5;
        }

        // align is used twice: as the gravity of the children inside this layout and as this
        // layout's own gravity within its LinearLayout parent.
        layoutParams.gravity = align;

        layout.setLayoutParams(layoutParams);
        if (background != 0) {
            layout.setBackground(context.getResources().getDrawable(background));
        }

        return layout;
    }

    /*
        Prepares the progress seek bar view
     */
    public static SeekBar prepareSeekBar(int backgroundDrawable, int thumbDrawable, Context context) throws Exception {
        SeekBar seek = new SeekBar(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Adds 10 pixels of space above and below the bar, with none at the sides.
        layoutParams.setMargins(0, 10, 0, 10);

        seek.setLayoutParams(layoutParams);

        if (backgroundDrawable != 0) {
            seek.setProgressDrawable(context.getResources().getDrawable(backgroundDrawable));
        }

        if (thumbDrawable != 0) {
            seek.setThumb(context.getResources().getDrawable(thumbDrawable));
        }

        return seek;
    }

    /*
        Gets the dimensions of the device.
     */
    public static Point getScreenSize(WindowManager windowManager) {
        // Returns null if the display query throws, so callers must check for null. getIconSize
        // does not check and relies on its own catch instead.
        Point size = null;
        try{
            Display display = windowManager.getDefaultDisplay();
            size = new Point();
            // getSize fills the Point with the display's width and height in pixels.
            display.getSize(size);
        } catch (Exception ex) {
            Log.e("GraphicFactory.getScreenSize", ""+ex);
            size = null;
        }

        return size;
    }

    /*
        Changes the text color in the Search view.
     */
    public static void changeSearchViewTextColor(View view, Resources res) {
        if (view != null) {
            // Text views take the app text color. Groups are searched depth first, so every nested
            // text view is reached.
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(res.getColor(R.color.textColor));
            } else if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    changeSearchViewTextColor(vg.getChildAt(i), res);
                }
            }

            // This runs at every level of the recursion, so each visited view searches its own
            // subtree for the framework search plate. getIdentifier returns 0 when no id of that
            // name exists, and the check skips that case.
            int bkgrnd = view.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
            if (bkgrnd > 0) {
                View searchPlate = view.findViewById(bkgrnd);
                if (searchPlate != null) {
                    searchPlate.setBackgroundColor(res.getColor(R.color.backColor));
                }
            }
            int textViewID = view.getContext().getResources().getIdentifier("android:id/search_src_text",null,null);
            // findViewById gives null when no matching child exists, and the null check below
            // covers that case.
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) view.findViewById(textViewID);
            if (searchTextView != null) {
                try {
                    // Uses reflection on TextView's private cursor drawable field and sets it to
                    // 0, clearing the cursor drawable resource. Any failure, such as the field not
                    // existing, is logged and otherwise ignored.
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    if (mCursorDrawableRes != null) {
                        mCursorDrawableRes.setAccessible(true);
                        mCursorDrawableRes.set(searchTextView, 0);
                    }
                } catch(Exception e) {
                    Log.e("GraphicFactory.changeSearchViewTextColor", Util.getStackTrace(e));
                }
            }
        }
    }

    /*
     * Returns an appropriate icon size.
     */
    public static int getIconSize(float size, Context context) {
        // Stays -1 if anything fails. A null screen size from getScreenSize makes d.x throw, which
        // also ends in the catch.
        int len = -1;
        try {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Point d = getScreenSize(windowManager);
            int width = d.x;
            int height = d.y;

            int which;
            // Using the shorter side keeps the result the same in portrait and landscape, e.g.
            // 720x1280 with size 0.15 gives 108 in either orientation.
            if (width < height) {
                which = width;
            } else {
                which = height;
            }
            len = (int)(which * size);

        } catch (Exception ex) {
            Log.e("GraphicFactory.getIconSize", ""+ex);
        }

        return len;
    }
}
