// Stand-in for Google Play services base (com.google.android.gms.common.api), not the real
// library: connect() always succeeds and calls onConnected(null) later on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private boolean connected;
	private boolean connecting;
	/** Bumped by disconnect() so a connect still waiting to run is dropped. */
	private int generation;

	private GoogleApiClient(Builder builder) {
		this.context = builder.context;
		this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * This stub never contacts Play services and always ends in onConnected, while the real client
	 * can fail and report to its failed listeners.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		final int expected = generation;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (expected != generation || !connecting) {
					return;
				}
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
					if (!connected) {
						break;
					}
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		generation++;
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {

		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The API is ignored in this stub, unlike Play services, where addApi registers it with
		 * the client.
		 */
		public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			connectionCallbacks.add(listener);
			return this;
		}

		/** Kept only for the signature: connecting never fails here. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
