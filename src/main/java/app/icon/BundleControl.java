package app.icon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

final class BundleControl extends ResourceBundle.Control
{
	private LocalizedFrame owner = null;

	BundleControl(final LocalizedFrame owner)
	{
		super();
		this.owner = owner;
	}

    /**
     * Instantiates a resource bundle for the given bundle name of the given format and locale, using
     * the given class loader if necessary. This method returns null if there is no resource bundle for
     * the given parameters. Property files are read as UTF-8.
     *
     * @param baseName the base bundle name of the resource bundle, a fully qualified class name
     * @param locale the locale for which the resource bundle should be instantiated
     * @param format the resource bundle format to be loaded
     * @param loader the ClassLoader to use to load the bundle
     * @param reload the flag to indicate bundle reloading; true if reloading an expired resource bundle,
     * false otherwise
     *
     * @return the resource bundle instance, or null if none could be found
     *
     * @throws IllegalAccessException if the bundle class or its constructor is not accessible
     * @throws InstantiationException if the bundle class cannot be instantiated
     * @throws IOException if an error occurred when reading resources using any I/O operations
     */
    @Override
    public final ResourceBundle newBundle(
		final String baseName,
		final Locale locale,
		final String format,
		final ClassLoader loader,
		final boolean reload)
    throws IOException, IllegalAccessException, InstantiationException
	{
		final String bundleName = toBundleName(baseName, locale);
		ResourceBundle bundle = null;

		if ("java.class".equals(format))
		{
			try
			{
				final Class<?> bundleClass = loader.loadClass(bundleName);

				// If the class isn't a ResourceBundle subclass, throw a ClassCastException.
				if (ResourceBundle.class.isAssignableFrom(bundleClass))
				{
					bundle = (ResourceBundle)bundleClass.newInstance();
				}
				else
				{
					throw new ClassCastException(bundleClass.getName() + " cannot be cast to ResourceBundle");
				}
			}
			catch (ClassNotFoundException e)
			{
				// ignore - no bundle found
			}
		}
		else if ("java.properties".equals(format))
		{
			final String resourceName = toResourceName(bundleName, "properties");
			if (resourceName == null)
				return(null);

			InputStream stream = null;

			try
			{
				if (reload)
				{
					final URL url = loader.getResource(resourceName);

					if (url != null)
					{
						URLConnection connection = url.openConnection();

						if (connection != null)
						{
							// Disable caches to get fresh data for reloading.
							connection.setUseCaches(false);
							stream = connection.getInputStream();
						}
					}
				}
				else
				{
					stream = loader.getResourceAsStream(resourceName);
				}
			}
			catch (Exception e)
			{
				throw new IOException(e);
			}

			if (stream != null)
			{
				try
				{
					bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
				}
				finally
				{
					stream.close();
				}
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown format: " + format);
		}

		return(bundle);
	}
}
