/*
 * Static helpers for running shell commands, probing a URL's HTTP status, resolving a domain to
 * its addresses, encoding and sanitizing text, deflating bytes, and reading or writing files below
 * the external storage root. Every method catches its own failures and logs them. On failure each
 * returns a fallback value instead of throwing: null, -1, an empty string or an error message. The
 * two external storage methods build the same absolute path, so a file written by writeSdCardFile
 * is found by readSdCardFile under the same name.
 */
package com.lenovo.lps.reaper.sdk.monitor;

import android.os.Environment;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.zip.Deflater;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class SystemUtils
{
	private final static String className = SystemUtils.class.getName();

	/**
	 * Runs the command, reads its standard output line by line, and keeps the lines containing the
	 * filter, joined by newlines.
	 */
	public final static String execShellFiltered(final String command, final String filterStr)
	{
		StringBuilder ret = new StringBuilder();
		Process process = null;
		InputStream is = null;
		LineNumberReader reader = null;
		int count = 0;
		String line;
		String lowerCaseFilter = filterStr;

		try
		{
			process = Runtime.getRuntime().exec(command);
			is = process.getInputStream();
			reader = new LineNumberReader(new InputStreamReader(is));

			while ((line = reader.readLine()) != null)
			{
				String lowerCaseLine = line.toLowerCase();

				// Only the line is lowercased before the containment test, so a filter written in
				// lower case matches lines in any case.
				if (lowerCaseLine.indexOf(lowerCaseFilter) == -1) continue;

				if (count > 0) ret.append("\n");
				ret.append(line);
				count++;
			}

			return ret.toString();
		}
		catch (final Exception e)
		{
			SdkLog.logError(className, "", e);
			// On failure the caller gets the exception's message, which may be null, instead of
			// the command output.
			return e.getMessage();
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}

				if (is != null)
				{
					is.close();
				}

				process.destroy();
			}
			catch (final Exception e)
			{
			}
		}
	}

	public final static String execShell(final String command)
	{
		// An empty filter keeps every line, because indexOf("") returns 0 for any string.
		return execShellFiltered(command, "");
	}

	public final static int getHttpStatusCode(final String url)
	{
		// Stays -1 for a null url and when the request throws; otherwise it holds the server's
		// status code.
		int statusCode = -1;
		String httpUrl = url;

		if (httpUrl == null || httpUrl.length() == -1)
		{
			return statusCode;
		}

		if (!httpUrl.startsWith("http")) httpUrl = "http://" + httpUrl;
		final HttpClient httpclient = new DefaultHttpClient();
		try
		{
			final HttpGet httpget = new HttpGet(httpUrl);
			final HttpParams httpParameters = new BasicHttpParams();
			// The socket timeout comes from the server's session config.
			httpParameters.setParameter("http.socket.timeout", ServerConfigStorage.getInstance().getSessionConfig());
			httpget.setParams(httpParameters);
			final HttpResponse response = httpclient.execute(httpget);
			statusCode = response.getStatusLine().getStatusCode();
		}
		catch (Exception e)
		{
			SdkLog.logError(className, "", e);
		}
		finally
		{
			// A new client is built on each call, so its connection manager is shut down on both
			// success and failure.
			httpclient.getConnectionManager().shutdown();
		}

		return statusCode;
	}

	/**
	 * Returns all resolved addresses as comma-separated dotted decimals. IPv6 addresses also come
	 * out dotted, as 16 numbers. Resolution failure yields an empty string.
	 */
	public final static String lookupIpAddresses(final String domain)
	{
		byte[] addr;
		StringBuilder ret = new StringBuilder();
		InetAddress[] addrs;

		try
		{
			addrs = InetAddress.getAllByName(domain);
			int count1 = 0;
			int count2 = 0;

			for (int i = 0; i < addrs.length; i++)
			{
				count2 = 0;
				if (count1 > 0) ret.append(",");
				addr = addrs[i].getAddress();

				for (int j = 0; j < addr.length; j++)
				{
					if (count2 > 0) ret.append(".");
					// Masks the signed byte to 0 to 255, so -64 prints as 192.
					ret.append(addr[j] & 0xFF);
					count2++;
				}

				count1++;
			}
		}
		catch (final Exception e)
		{
			SdkLog.logError(className, "", e);
		}

		return ret.toString();
	}

	public final static String urlEncode(final String tmp)
	{
		String result = tmp;

		if (tmp != null)
		{
			try
			{
				// URLEncoder writes a space as '+', so "a b" first becomes "a+b" and then "a%20b".
				// A literal '+' in the input was already encoded as %2B, so it is not affected.
				result = URLEncoder.encode(tmp, "UTF-8").replace("+", "%20");
			}
			catch (final UnsupportedEncodingException e)
			{
				Log.e(className, "exception when encode, str is: " + tmp);
			}
		}
		else
		{
			// Null input maps to an empty string rather than null.
			result = "";
		}

		return result;
	}

	public final static String sanitizeText(final String tmp)
	{
		String result = tmp;

		try
		{
			// Every character outside the allowed set becomes '?', so "é#" turns into "??".
			result = result.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "?");
		}
		catch (final Exception e)
		{
			Log.e(className, "exception when replace, str is: " + tmp);
		}

		return result;
	}

	/**
	 * Deflates the input with zlib framing at the best compression level. Null input returns null,
	 * and empty input returns an empty array without running the Deflater.
	 */
	public final static byte[] compress(final byte[] data)
	{
		byte[] result = null;

		if (data == null) return result;
		if (data.length == 0) return new byte[0];

		final Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(data);
		compresser.finish();
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(
				data.length);
		final byte[] buf = new byte[1024];

		// After finish(), deflate is called in 1024-byte chunks until all compressed output has
		// been drained into the stream.
		while (!compresser.finished())
		{
			final int i = compresser.deflate(buf);
			bos.write(buf, 0, i);
		}

		try
		{
			bos.close();
		}
		catch (final IOException e)
		{
			Log.e(className, "exception when close output stream. "
					+ e.getMessage());
		}

		// Releases the Deflater's native resources; the compressed bytes are already in the
		// stream.
		compresser.end();
		result = bos.toByteArray();

		return result;
	}

	public final static void writeSdCardFile(final String filename,
			final String fileContent)
	{
		// Null or empty content writes nothing and creates no file.
		if ((fileContent == null) || fileContent.length() == 0)
		{
			return;
		}

		FileOutputStream fos = null;
		final String sDStateString = Environment.getExternalStorageState();
		SdkLog.logInfo(className, "sDStateString: " + sDStateString);

		if (sDStateString.equals("mounted"))
		{
			try
			{
				// The filename is appended directly to the storage root path, so it must start
				// with a separator, as in "/LenovoReaper/did".
				final java.io.File file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ filename);
				SdkLog.logInfo(className, "sdcard file path: "
						+ file.getAbsolutePath());

				if (!file.getParentFile().exists())
				{
					// mkdir creates only the immediate parent directory, not missing ancestors
					// above it.
					file.getParentFile().mkdir();
				}

				if (!file.exists())
				{
					file.createNewFile();
				}

				if (!file.exists())
				{
					Log.e(className, "fail to create file on sd card.");
					return;
				}

				// Opening without append truncates, so earlier content is replaced. getBytes uses
				// the platform default charset.
				fos = new FileOutputStream(file);
				fos.write(fileContent.getBytes());
				fos.flush();
			}
			catch (final Exception e)
			{
				SdkLog.logError(className, "", e);
			}
			finally
			{
				try
				{
					if (fos != null) fos.close();
				}
				catch (final IOException e1)
				{
				}
			}
		}
	}

	/**
	 * Returns null when storage is not mounted, the file does not exist, or reading fails.
	 */
	public final static byte[] readSdCardFile(final String filename)
	{
		byte[] fileBytes = null;
		final String sDStateString = Environment.getExternalStorageState();
		SdkLog.logInfo(className, "sDStateString: " + sDStateString);

		if (sDStateString.equals("mounted"))
		{
			try
			{
				final java.io.File file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ filename);

				if (file.exists()) fileBytes = readFileBytes(file);
			}
			catch (final Exception e)
			{
				SdkLog.logError(className, "", e);
			}
		}

		return fileBytes;
	}

	private final static byte[] readFileBytes(final File file)
			throws IOException
	{
		final InputStream is = new FileInputStream(file);
		// The buffer is sized from the file length cast to int. The loop below keeps reading until
		// the buffer is full or the stream ends.
		final byte[] bytes = new byte[(int) file.length()];
		int offset = 0;

		while (offset < bytes.length)
		{
			final int readLen = is.read(bytes, offset, bytes.length - offset);

			if (readLen < 0) break;
			offset += readLen;
		}

		// A stream that ends before the buffer is filled raises an IOException, which
		// readSdCardFile catches.
		if (offset < bytes.length)
			throw new IOException("Could not completely read file "
					+ file.getName());

		try
		{
			is.close();
		}
		catch (final Exception e)
		{
		}

		return bytes;
	}
}
