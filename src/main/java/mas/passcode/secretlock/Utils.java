package mas.passcode.secretlock;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utils {
	/**
	 * Converts using the display density and truncates toward zero, e.g. 10 dp at density 1.5
	 * gives 15 px and 10.5 dp gives 15 px.
	 */
	public static int dpToPx(float dp, Resources resources) {
		float px = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						resources.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Adds each ancestor's top until the content root, giving a position relative to it; a view
	 * outside that root walks up to a non-View parent and the cast fails.
	 */
	public static int getRelativeTop(View myView){
		int top;
		if(myView.getId() == android.R.id.content)
			top = myView.getTop();
		else
			top = myView.getTop() + getRelativeTop((View)myView.getParent());
		return top;
	}

	public static int getRelativeLeft(View myView){
		int left;
		if(myView.getId() == android.R.id.content)
			left = myView.getLeft();
		else
			left = myView.getLeft() + getRelativeLeft((View)myView.getParent());
		return left;
	}
}
