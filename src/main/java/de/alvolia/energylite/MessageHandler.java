/*
 * Dispatches messages on the Looper of the thread that created it, using the "action" int in each
 * message's Bundle. Action 1 updates the editor's save text field, action 2 shows a toast, and
 * action 3 shows or removes a dialog. Any other value, including a missing action that reads as 0,
 * does nothing.
 */
package de.alvolia.energylite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class MessageHandler extends Handler
{
  private final Context context;
  
	public MessageHandler(final Context context)
	{
		this.context = context;
	}
	
	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.getData().getInt("action"))
		{
			// The text is replaced only when present. Visibility, the fade and the input type are
			// applied on every action 1 message.
			case 1: if (msg.getData().getString("text") != null)
						{
							Energy.editorSavingEditText.setText(msg.getData().getString("text"));
						}
						Energy.editorSavingEditText.setVisibility(msg.getData().getInt("visible"));
						// View.VISIBLE fades in. Any other value fades out. A missing "visible"
						// reads as 0, which is View.VISIBLE.
						if (msg.getData().getInt("visible") == View.VISIBLE)
						{
							Energy.editorSavingEditText.startAnimation(Energy.editorSavingEditText.animationFadeIn);
						}
						else
						{
							Energy.editorSavingEditText.startAnimation(Energy.editorSavingEditText.animationFadeOut);
						}
						Energy.editorSavingEditText.setInputType(msg.getData().getInt("enable"));
						break;
			// "toastLength" is passed straight to Toast.makeText as its duration.
			case 2: Toast.makeText(context, msg.getData().getString("toastText"), msg.getData().getInt("toastLength")).show();
						break;
      // create or remove dialog
			case 3: if (msg.getData().getBoolean("createDialog"))
						{
							// "dialogID" selects the activity dialog; a missing key reads as 0.
							Energy.activity.showDialog(msg.getData().getInt("dialogID"));
						}
						else
						{
							Energy.activity.removeDialog(msg.getData().getInt("dialogID"));
						}
						break;
		}
	}
}
