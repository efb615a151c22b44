/*
 * Provides the input field for a level file name, sized from the screen unit and limited to 30
 * characters. It re-checks the text on every change and records the result in two flags. One flag
 * says whether the name is usable; the other says whether it matches a name in the known level
 * list.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

final class SavingEditText extends EditText
{
	public AlphaAnimation animationFadeIn, animationFadeOut;
	public boolean fileNameAlreadyExistent, fileNameValid;

	public SavingEditText(final Context context)
	{
		super(context);
		setWidth(Screen.u * 6);
		setHeight(Screen.u);
		setTextSize(Screen.u / 3);
		setSelectAllOnFocus(true);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		setVisibility(View.INVISIBLE);
		
		// The fade-in starts at half opacity, not zero.
		animationFadeIn = new AlphaAnimation(0.5f, 1.0f);
		animationFadeIn.setDuration(250);
		animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
		animationFadeOut.setDuration(250);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		// valid: non-empty, only word characters, not starting with a digit
		if (text.toString().replaceAll("[\\W]", "").equalsIgnoreCase(text.toString()) && text.length() != 0
				&& (text.charAt(0) < '0' || text.charAt(0) > '9'))
		{
			fileNameValid = true;
			// The flag is set true on the first exact, case-sensitive match and is otherwise left
			// false by the last comparison.
			for (int i = 0; i < Energy.levelFileNames.length; i++)
			{
				if (Energy.levelFileNames[i].equals(text.toString()))
				{
					fileNameAlreadyExistent = true;
					break;
				}
				else
				{
					fileNameAlreadyExistent = false;
				}
			}
		}
		else
		{
			fileNameValid = false;
		}
	}
}
