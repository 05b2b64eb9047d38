/*
 * Shows a title-less dialog with three social buttons and wires each one to open a page. Each
 * button first tries the app's own URI scheme and, if starting that activity throws, opens the web
 * address instead. bindSocialButtons is static, so the same wiring works for the buttons inside a
 * Dialog or inside a View.
 */
package ru.gg.lib.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import ru.gg.lib.LibResources;

public class SocialDialog extends Dialog
{
	public SocialDialog(final Context context)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain all three button ids, because bindSocialButtons dereferences
		// each view without a null check.
		setContentView(LibResources.layout.social_dialog);
		
		// Binding must come after setContentView, since findViewById needs the inflated layout.
		bindSocialButtons(getContext(), this);
	}
	
	/**
	 * The dialog argument may be a Dialog or a View; anything else returns without binding. The
	 * given context starts every intent.
	 */
	public static void bindSocialButtons(final Context context, final Object dialog)
	{	
		ImageView fb, vk, gp;
		if(dialog instanceof Dialog)
		{
			fb = (ImageView) (((Dialog)dialog).findViewById(LibResources.id.social_fb_button));
			vk = (ImageView) (((Dialog)dialog).findViewById(LibResources.id.social_vk_button));
			gp = (ImageView) (((Dialog)dialog).findViewById(LibResources.id.social_gplus_button));
		}
		else if(dialog instanceof View)
		{
			fb = (ImageView) (((View)dialog).findViewById(LibResources.id.social_fb_button));
			vk = (ImageView) (((View)dialog).findViewById(LibResources.id.social_vk_button));
			gp = (ImageView) (((View)dialog).findViewById(LibResources.id.social_gplus_button));
		}
		else
		{
			return;
		}
		
    	fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
		    	// Any exception, such as no activity handling the app scheme, falls back to the
		    	// web address.
		    	try {
		    		context.startActivity(facebookIntent);
		    	} catch(Exception e) {
			    	facebookIntent = new Intent(Intent.ACTION_VIEW,
			    	 Uri.parse("http://www.facebook.com/example.page"));
		    		context.startActivity(facebookIntent);
		    	}
			}
		});
    	
    	vk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent vkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vk://vk.com/example.page"));
		    	// Same fallback as the first button: app scheme first, then the web address.
		    	try {
		    		context.startActivity(vkIntent);
		    	} catch(Exception e) {
			    	vkIntent = new Intent(Intent.ACTION_VIEW,
			    	 Uri.parse("http://vk.com/example.page"));
		    		context.startActivity(vkIntent);
		    	}
			}
		});
    	
    	gp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent gplusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gplus://plus.google.com/100000000000000000000"));
		    	// Same fallback: app scheme first, then the web address.
		    	try {
		    		context.startActivity(gplusIntent);
		    	} catch(Exception e) {
			    	gplusIntent = new Intent(Intent.ACTION_VIEW,
			    	 Uri.parse("http://plus.google.com/100000000000000000000"));
		    		context.startActivity(gplusIntent);
		    	}
			}
		});
	}
}
