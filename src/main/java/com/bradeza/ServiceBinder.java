package com.bradeza;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of the app's own services, handing the bound service itself to the client.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
