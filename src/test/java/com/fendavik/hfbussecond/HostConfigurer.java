/*
 * Extends Robolectric's standard Android instrumentation setup so that every class under the
 * com.caucho. prefix is loaded by the JVM's own class loader instead of the sandbox.
 */
package com.fendavik.hfbussecond;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's class setup (found through META-INF/services), with Hessian left to the JVM's own
 * loader: Hessian reads its serializer lists through the system loader too, and in the sandbox it
 * would meet a second copy of its own classes there.
 */
public class HostConfigurer extends AndroidConfigurer {

	public HostConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// This runs after super.configure, so the exclusion is added on top of the default rules
		// the builder already holds.
		builder.doNotAcquirePackage("com.caucho.");
	}
}
