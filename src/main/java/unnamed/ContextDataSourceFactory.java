/*
 * Builds data sources that wrap a data source from an upstream factory in a ContextDataSource, and
 * attaches an optional transfer listener to each one. The shorter constructors fill in a default
 * user agent and a null listener, and they end at an HTTP upstream factory that gets the same
 * listener.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Creates {@link ContextDataSource}s that wrap data sources from an upstream factory.
 */
public final class ContextDataSourceFactory implements DataSourceFactoryProvider.DataSourceFactory {

    public final Context context;
    @Nullable
    public final TransferListener transferListener;
    public final DataSourceFactoryProvider.DataSourceFactory upstreamFactory;

    public ContextDataSourceFactory(Context context) {
        // Uses the default user agent and no listener.
        this(context, DataSourceDefaults.DEFAULT_USER_AGENT, /* listener= */ null);
    }

    public ContextDataSourceFactory(Context context, String userAgent) {
        this(context, userAgent, /* listener= */ null);
    }

    public ContextDataSourceFactory(
            Context context, String userAgent, @Nullable TransferListener transferListener) {
        // The same listener goes to the HTTP upstream factory and to each wrapping source.
        this(
                context,
                transferListener,
                new HttpDataSourceFactory(userAgent, transferListener));
    }

    public ContextDataSourceFactory(
            Context context,
            @Nullable TransferListener transferListener,
            DataSourceFactoryProvider.DataSourceFactory upstreamFactory) {
        // The application context is kept rather than the one passed in, so the factory does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        this.transferListener = transferListener;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public ContextDataSource createDataSource() {
        // Each call asks the upstream factory for a new inner source; sources are never shared.
        ContextDataSource dataSource =
                new ContextDataSource(context, upstreamFactory.createDataSource());
        // With a null listener, the source is returned without one.
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        return dataSource;
    }
}
