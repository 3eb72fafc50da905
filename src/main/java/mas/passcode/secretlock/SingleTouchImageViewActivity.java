/*
 * Builds both of the designer's rows at run time. One row has a tappable thumbnail for each shapes
 * entry, which saves its 1-based number and re-marks the row. The other has ten digit buttons,
 * each of which snapshots the frame. A picked photo is decoded into photo, scaled by matrix so
 * that it covers the frame, and then moved by the touch listener. setKey draws frame_photo, with
 * its background and the moved photo, into a bitmap and stores it. Until a photo has been picked,
 * setKey stores nothing.
 */
package mas.passcode.secretlock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * The passcode key designer: picks the key shape (PASS_SHAPE), lets a photo be dragged with one
 * finger inside a square frame, and stores what the frame shows as a digit key's picture
 * (PASS_KEY0 to PASS_KEY9, Base64 of a PNG) and as the settings home's PASSCODE_IMAGE. The lock
 * screen cuts and frames the key pictures itself.
 */
public class SingleTouchImageViewActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the photo pick.
     */
    static final int PICK_PHOTO = 1;
    /**
     * Order matters: index i is saved as PASS_SHAPE i + 1, so btn_frame3 at index 2 is shape 3.
     */
    int[] shapes = {R.drawable.btn_frame1, R.drawable.btn_frame2, R.drawable.btn_frame3, R.drawable.btn_frame4,
            R.drawable.btn_frame5, R.drawable.btn_frame6, R.drawable.btn_frame7, R.drawable.btn_frame8,
            R.drawable.btn_frame9, R.drawable.btn_frame10, R.drawable.btn_frame11, R.drawable.btn_frame12,
            R.drawable.btn_frame13, R.drawable.btn_frame14, R.drawable.btn_frame15, R.drawable.btn_frame16,
            R.drawable.btn_frame17, R.drawable.btn_frame18, R.drawable.btn_frame19, R.drawable.btn_frame20,
            R.drawable.btn_frame21, R.drawable.btn_frame22, R.drawable.btn_frame23, R.drawable.btn_frame24,
            R.drawable.btn_frame25};
    SharedPreferences sharedPrefs;
    LinearLayout lin_shapes;
    FrameLayout frame_photo;
    ImageView img_photo;
    Bitmap photo;
    /**
     * Holds both the initial cover scale and every drag offset; setScale replaces it only when a
     * new photo arrives.
     */
    Matrix matrix = new Matrix();
    /**
     * The last touch point in the image view's coordinates. It is updated on every event, so each
     * move adds only the distance since the previous event.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mas_single_touch_activity);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        lin_shapes = (LinearLayout) findViewById(R.id.lin_shapes);
        frame_photo = (FrameLayout) findViewById(R.id.frame_photo);
        img_photo = (ImageView) findViewById(R.id.img_photo);

        int shapeSize = Utils.dpToPx(56, getResources());
        for (int i = 0; i < shapes.length; i++) {
            // Captured on each loop pass so that each click saves its own 1-based number rather
            // than the loop's final value.
            final int shape = i + 1;
            ImageView img = new ImageView(this);
            img.setImageResource(shapes[i]);
            // This padding is in raw pixels, unlike the thumbnail size, which is converted from
            // dp.
            img.setPadding(8, 8, 8, 8);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit finishes before showShape, so showShape reads the new value.
                    sharedPrefs.edit().putInt("PASS_SHAPE", shape).commit();
                    showShape();
                }
            });
            lin_shapes.addView(img, new LinearLayout.LayoutParams(shapeSize, shapeSize));
        }
        // Marks the stored shape, or shape 1 when none is stored, once the row has been built.
        showShape();

        LinearLayout lin_keys = (LinearLayout) findViewById(R.id.lin_keys);
        int keyWidth = Utils.dpToPx(48, getResources());
        // Buttons are added in digit order, so a button's index in lin_keys equals its digit.
        for (int digit = 0; digit < 10; digit++) {
            final int key = digit;
            Button btn = new Button(this);
            btn.setText(String.valueOf(digit));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setKey(key);
                }
            });
            lin_keys.addView(btn, new LinearLayout.LayoutParams(keyWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });

        img_photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only MOVE translates the image; DOWN just records the start point. A DOWN at x
                // 10 followed by a MOVE to x 40 shifts the image 30 px right.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    img_photo.setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                // Returning true claims the gesture, so the later MOVE events keep reaching this
                // listener.
                return true;
            }
        });
    }

    /** Marks the chosen shape in the row of the 25. */
    void showShape() {
        // Shape 1 is the default when PASS_SHAPE has not been set.
        int chosen = sharedPrefs.getInt("PASS_SHAPE", 1);
        for (int i = 0; i < lin_shapes.getChildCount(); i++)
            lin_shapes.getChildAt(i).setBackgroundColor(i + 1 == chosen ? Color.DKGRAY : Color.TRANSPARENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results without data, leaving any
        // earlier photo and matrix in place.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null)
            return;
        try {
            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
        } catch (FileNotFoundException e) {
            return;
        }
        // The photo starts scaled to cover the square; a drag then moves it.
        float scale = Math.max((float) frame_photo.getWidth() / photo.getWidth(), (float) frame_photo.getHeight() / photo.getHeight());
        // Taking the larger ratio makes the photo's shorter side fill the frame. A 40×40 photo in
        // a 400×300 frame gets max(10, 7.5) = 10 and becomes 400×400, overhanging the frame
        // vertically.
        matrix.setScale(scale, scale);
        img_photo.setImageBitmap(photo);
        img_photo.setImageMatrix(matrix);
    }

    /** Stores what the square shows as the picture of a digit key. */
    void setKey(int digit) {
        // With no photo picked, nothing is written and a toast asks for a photo.
        if (photo == null) {
            Toast.makeText(this, R.string.pick_photo_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The snapshot has the frame's laid-out size in pixels, so the frame must be measured
        // first, because createBitmap rejects a width or height of 0.
        Bitmap square = Bitmap.createBitmap(frame_photo.getWidth(), frame_photo.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the frame captures everything it shows, clipped to the square: its background,
        // plus the photo at its current offset.
        frame_photo.draw(new Canvas(square));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, and the quality argument of 100 has no effect on it.
        square.compress(Bitmap.CompressFormat.PNG, 100, stream);
        String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        // Both keys receive the same string, so PASSCODE_IMAGE always holds the key picture set
        // most recently.
        sharedPrefs.edit().putString("PASS_KEY" + digit, encoded).putString("PASSCODE_IMAGE", encoded).commit();
        Toast.makeText(this, getString(R.string.key_set, digit), Toast.LENGTH_SHORT).show();
    }
}
