package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a single DataSpec through a byte-counting source and parses the stream into result.
 */
public final class ParsingLoadable<T> implements Loader.Loadable {

  /**
   * Parses response data.
   */
  public interface Parser<T> {

    /**
     * Parses the loaded data.
     *
     * @param uri          The URI the data was loaded from.
     * @param inputStream  The input stream containing data to parse.
     * @return The parsed object.
     */
    T parse(Uri uri, InputStream inputStream) throws IOException;

  }

  public final DataSpec dataSpec;
  public final int dataType;

  public final ByteCountingDataSource dataSource;
  public final Parser<? extends T> parser;

  /**
   * volatile because the loader runs load on a background thread while result is read from another
   * thread. It stays null until parsing succeeds.
   */
  @Nullable
  public volatile T result;

  public final long timestamp;

  /**
   * @param dataSourceFactory    Wrapped by the data source that reads the data.
   * @param uri                  The URI to load.
   * @param dataType             The type of data to load.
   * @param parser               Used to parse the data.
   */
  public ParsingLoadable(DataSourceFactoryProvider dataSourceFactory, Uri uri, int dataType,
                         Parser<? extends T> parser) {
    this(dataSourceFactory, new DataSpec.Builder().setUri(uri).b(1).build(), dataType,
        parser);
  }

  /**
   * @param dataSourceFactory    Wrapped by the data source that reads the data.
   * @param dataSpec             Defines the data to be loaded.
   * @param dataType             The type of data to load.
   * @param parser               Used to parse the data.
   */
  public ParsingLoadable(DataSourceFactoryProvider dataSourceFactory, DataSpec dataSpec, int dataType,
                         Parser<? extends T> parser) {
    dataSource = new ByteCountingDataSource(dataSourceFactory);
    this.dataSpec = dataSpec;
    this.dataType = dataType;
    this.parser = parser;
    timestamp = LoadTimestamp.next();
  }

  /**
   * Returns the number of bytes that have been loaded.
   */
  public long b() {
    return dataSource.getBytesRead();
  }

  /**
   * @return The {@link Uri} from which data was loaded.
   * @see ByteCountingDataSource#getLastOpenedUri()
   */
  public Uri f() {
    return dataSource.getLastOpenedUri();
  }

  /**
   * Returns the response headers associated with the last load.
   *
   * @return The response headers.
   * @see ByteCountingDataSource#getLastResponseHeaders()
   */
  public Map<String, List<String>> d() {
    return dataSource.getLastResponseHeaders();
  }

  /**
   * Returns the loaded result. Should be called after {@link #load()} has returned.
   * @return The loaded result.
   */
  @Nullable
  public final T e() {
    return result;
  }

  /**
   * Does nothing, so a load in progress runs until it finishes or fails.
   */
  @Override
  public final void cancelLoad() {
    // Do nothing.
  }

  @Override
  public final void load() throws IOException {
    // Reset so the byte count covers only this load.
    dataSource.resetBytesRead();
    SourceInputStream dataReader = new SourceInputStream(dataSource, dataSpec);
    try {
      dataReader.open();
      // The parser gets the URI that the data source reports after opening, not the URI stored in
      // dataSpec.
      Uri manifestUri = dataSource.getUri();
      Assertions.e(manifestUri);
      result = parser.parse(manifestUri, dataReader);
    } finally {
      // The stream is closed even when open or parse throws; result then keeps its previous value.
      MediaUtil.closeQuietly(dataReader);
    }
  }

}
