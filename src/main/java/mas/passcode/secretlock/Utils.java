/*
 * Static helpers: dp-to-pixel conversion, a view's offset found by summing positions up its parent
 * chain, and salted PBKDF2 hashing of a passcode for storage in shared preferences. hashPassword
 * creates and saves the salt on first use, then passes it with the code to the private hash
 * routine.
 */
package mas.passcode.secretlock;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Utils {
	public static int dpToPx(float dp, Resources resources) {
		// applyDimension multiplies by the display density and the cast truncates. At density 1.5,
		// 10dp gives 15px and 1dp gives 1.
		float px = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						resources.getDisplayMetrics());
		return (int) px;
	}

	public static int getRelativeTop(View myView){
		int top;
		// The method recurses up the parents, adding each getTop, and stops at the view with id
		// android.R.id.content, whose own top is included. The view must lie inside that content
		// view.
		if(myView.getId() == android.R.id.content)
			top = myView.getTop();
		else
			top = myView.getTop() + getRelativeTop((View)myView.getParent());
		return top;
	}

	public static int getRelativeLeft(View myView){
		int left;
		// Same walk as getRelativeTop, summing getLeft instead.
		if(myView.getId() == android.R.id.content)
			left = myView.getLeft();
		else
			left = myView.getLeft() + getRelativeLeft((View)myView.getParent());
		return left;
	}

	/**
	 * What SET_PASSWORD holds for a passcode: a salted PBKDF2 hash, never the code itself. The salt
	 * is made once and kept as PASSWORD_SALT; a code stored in the clear before that is hashed then.
	 */
	public static String hashPassword(SharedPreferences prefs, String pwd) {
		String salt = prefs.getString("PASSWORD_SALT", null);
		if (salt == null) {
			// 16 random bytes become a 24-character Base64 salt with no line breaks.
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
			SharedPreferences.Editor editor = prefs.edit().putString("PASSWORD_SALT", salt);
			if (prefs.contains("SET_PASSWORD"))
				editor.putString("SET_PASSWORD", hash(salt, prefs.getString("SET_PASSWORD", "")));
			editor.commit();
		}
		return hash(salt, pwd);
	}

	private static String hash(String salt, String pwd) {
		try {
			// 10000 PBKDF2 iterations with a 256-bit key give 32 bytes, which encode as 44 Base64
			// characters. The salt is decoded with the same NO_WRAP flag it was encoded with.
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing PBKDF2WithHmacSHA1 algorithm surfaces as an unchecked
			// IllegalStateException, so the method declares no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
