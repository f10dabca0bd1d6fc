// Replacement for the app's own servers behind R.string.host_name and R.string.host_name_cloud.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stands for the app's own servers behind R.string.host_name (http://localhost:PORT) and
 * R.string.host_name_cloud (http://localhost:PORT/cloud): a small HTTP/1.1 server on a plain
 * ServerSocket (it accepts the header line with an empty name that HttpClientUtil.imagePost sends).
 * POST /N (or /cloud/N) runs the handler of request name N; GET serves uploads, placeholder images
 * and the plain pages the app opens. Port: system property replacement.port, default 8765.
 */
public final class ReplacementServer
{
	public static final int PORT = Integer.getInteger("replacement.port", 8765);
	static final String BASE = "http://localhost:" + PORT;
	static File uploads;
	private static ServerSocket socket;

	private ReplacementServer()
	{
	}

	/** Starts the server once (later calls do nothing) with the data of the seed file. */
	public static synchronized void start()
	{
		if (socket != null) return;
		try
		{
			uploads = Files.createTempDirectory("replacement-uploads").toFile();
			Db.reset();
			// another JVM on this machine may hold the port (a run beside this one): wait until it ends
			for (long end = System.currentTimeMillis() + 900000; socket == null;)
			{
				try
				{
					socket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
				}
				catch (java.net.BindException e)
				{
					if (System.currentTimeMillis() > end) throw e;
					Thread.sleep(500);
				}
			}
		}
		catch (IOException | InterruptedException e)
		{
			throw new IllegalStateException("replacement server: " + e, e);
		}
		Thread t = new Thread(ReplacementServer::accept, "replacement-server");
		t.setDaemon(true);
		t.start();
	}

	/** Puts every table back to the seed. */
	public static void reset()
	{
		Db.reset();
	}

	/** The live table of that name (users, membersales, agentCustomers, sms, ...); see Db. */
	public static JSONArray table(String name)
	{
		return Db.t(name);
	}

	/** A live seed object that is not a table: appVersion, areas, cityGeo, pages. */
	public static JSONObject config(String name)
	{
		return Db.cfg(name);
	}

	private static void accept()
	{
		while (true)
		{
			try
			{
				final Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "replacement-conn");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				return;
			}
		}
	}

	private static void serve(Socket s)
	{
		try (Socket c = s; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream())
		{
			while (true)
			{
				String line = line(in);
				if (line == null) return;
				if (line.isEmpty()) continue;
				String[] rl = line.split(" ");
				Map<String, String> h = new HashMap<String, String>();
				for (String l = line(in); l != null && !l.isEmpty(); l = line(in))
				{
					int i = l.indexOf(':');
					if (i >= 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
				}
				if ("100-continue".equalsIgnoreCase(h.get("expect")))
				{
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body;
				if ("chunked".equalsIgnoreCase(h.get("transfer-encoding")))
				{
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
						b.write(read(in, n));
					while (!line(in).isEmpty())
					{
					}
					body = b.toByteArray();
				}
				else body = read(in, Integer.parseInt(h.getOrDefault("content-length", "0")));
				boolean close = "close".equalsIgnoreCase(h.get("connection")) || rl[2].endsWith("1.0");
				respond(out, rl[0], rl[1], h.getOrDefault("content-type", ""), body, close);
				if (close) return;
			}
		}
		catch (Exception e)
		{
			// connection dropped or malformed request: nothing to answer
		}
	}

	private static void respond(OutputStream out, String method, String target, String type, byte[] body,
			boolean close) throws IOException
	{
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Req r = new Req();
		if (q >= 0) form(target.substring(q + 1), r.p);
		if (type.startsWith("multipart/")) multipart(body, type, r);
		else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), r.p);
		if (path.startsWith("/cloud/")) path = path.substring(6);
		String name = path.substring(1);
		byte[] data;
		String ctype = "application/json;charset=UTF-8";
		int code = 200;
		Db.H h = Db.HANDLERS.get(name);
		if (h != null)
		{
			Object a;
			synchronized (Db.class)
			{
				try
				{
					a = h.on(r).toString();
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					a = Db.err(2, "服务器错误: " + e).fluentPut("code", 2).fluentPut("message", "服务器错误: " + e);
				}
			}
			data = a.toString().getBytes(StandardCharsets.UTF_8);
		}
		else if (path.startsWith("/upload/") && new File(uploads, name.substring(7)).isFile())
		{
			data = Files.readAllBytes(new File(uploads, name.substring(7)).toPath());
			ctype = "image/jpeg";
		}
		else if (path.startsWith("/img/"))
		{
			data = png(path.hashCode());
			ctype = "image/png";
		}
		else
		{
			String page;
			synchronized (Db.class)
			{
				page = Pages.page(path, r);
			}
			if (page == null)
			{
				code = 404;
				page = "not found";
			}
			ctype = path.endsWith("/download") ? "application/msword" : "text/html;charset=UTF-8";
			data = page.getBytes(StandardCharsets.UTF_8);
		}
		String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + ctype
				+ "\r\nContent-Length: " + data.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(method)) out.write(data);
		out.flush();
	}

	/** Decodes an application/x-www-form-urlencoded text (UTF-8) into m. */
	private static void form(String s, Map<String, String> m) throws IOException
	{
		for (String kv : s.split("&"))
		{
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** Splits a multipart/form-data body: text parts go to r.p, file parts to disk and r.files. */
	private static void multipart(byte[] b, String type, Req r) throws IOException
	{
		String bd = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String all = new String(b, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(bd)))
		{
			int e = part.indexOf("\r\n\r\n");
			if (e < 0) continue;
			String head = part.substring(0, e);
			String content = part.substring(e + 4, Math.max(e + 4, part.length() - 2));
			String name = head.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
			byte[] raw = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename="))
			{
				String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				String ext = fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
				String stored = Db.id() + ext.toLowerCase(Locale.ROOT);
				Files.write(new File(uploads, stored).toPath(), raw);
				r.files.put(name, BASE + "/upload/" + stored);
			}
			else r.p.put(name, new String(raw, StandardCharsets.UTF_8));
		}
	}

	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n')
		{
			if (c < 0) return b.size() == 0 ? null : b.toString("UTF-8");
			if (c != '\r') b.write(c);
		}
		return b.toString("UTF-8");
	}

	private static byte[] read(InputStream in, int n) throws IOException
	{
		byte[] b = new byte[n];
		for (int o = 0, k; o < n; o += k)
			if ((k = in.read(b, o, n - o)) < 0) throw new IOException("short body");
		return b;
	}

	/** A small one-colour PNG (placeholder picture for the seed's image URLs). */
	private static byte[] png(int seed) throws IOException
	{
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.35f, 0.85f);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 120; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}
}
