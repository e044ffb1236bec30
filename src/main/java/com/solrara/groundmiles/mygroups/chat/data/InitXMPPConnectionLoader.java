/*
 * Builds the app-wide XMPP connection in the background for the stored user and saves it on the
 * application object. The result is Void, so callers learn only that the load finished, and each
 * start forces a new connection.
 */
package com.solrara.groundmiles.mygroups.chat.data;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.solrara.groundmiles.main.BupaGroundMilesApp;
import com.solrara.groundmiles.model.User;
import com.solrara.groundmiles.util.XMPPConnectionUtils;

import org.jivesoftware.smack.XMPPConnection;

public class InitXMPPConnectionLoader extends AsyncTaskLoader<Void>
{

	public InitXMPPConnectionLoader( Context context)
	{
		super( context );
	}

	@Override
	public Void loadInBackground()
	{
		User user = (User) ((BupaGroundMilesApp)getContext().getApplicationContext()).getSerializableParameter( BupaGroundMilesApp.PARAMETERS.USER );
		if( user != null )
		{
			String xmppUserName = user.getXMPPUserName();
		}

			try
			{
				// A null user throws NullPointerException here; the catch below swallows it and no
				// connection is stored.
				XMPPConnection connection = XMPPConnectionUtils.makeConnection( getContext().getApplicationContext(), user.getXMPPUserName() );
				((BupaGroundMilesApp)getContext().getApplicationContext()).setConnection( connection );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		  


		return null;
	}



	@Override
	protected void onStartLoading()
	{
		super.onStartLoading();
		forceLoad();
	}
}
