package unnamed;

import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The command line of the tool: parses the arguments and runs the job they name.
 * Returns 0 (OK), 1 (warning), 2 (error) or 3 (fatal error: the command line is unusable).
 */
public class Runner {

	private static final String[] MODES = { "mp4", "hint", "hint2", "mvr", "m2t" };

	private ResourceBundle bundle = ResourceBundle.getBundle("vallenor.resources.ValleNorRes", Locale.getDefault());

	private Vector inputs = new Vector();
	private String output = null;
	private int mode = 0;
	private int packetSize = 1024;
	private int maxSize = 100 * 1024 * 1024;
	private EncoderOptions bufferOptions = new EncoderOptions();
	private String comment = null;
	private boolean xmto = false;
	private boolean multiplex = false;
	private boolean validate = false;
	private int logLevel = 2;
	private Hashtable customTests = new Hashtable();

	/**
	 * Runs the command line.
	 * @param standalone true when this is the whole program: the VM exits with the code
	 * @return the code of the worst message (0 OK, 1 warning, 2 error, 3 fatal error)
	 */
	public int execute(String[] args, boolean standalone) {
		int code = run(args);
		if ( standalone )
			System.exit(code);
		return code;
	}

	private int run(String[] args) {
		if ( args == null || args.length == 0 ) {
			System.out.println(bundle.getString("a"));
			return 0;
		}
		for (int n = 0; n < args.length; n++) {
			String arg = args[n];
			if ( ! arg.startsWith("-") || arg.length() == 1 ) {
				inputs.addElement(arg);
				continue;
			}
			if ( arg.equals("-help") ) {
				System.out.println(bundle.getString("a"));
				return 0;
			}
			if ( arg.equals("-xmto") ) {
				xmto = true;
				continue;
			}
			if ( arg.equals("-multiplex") ) {
				multiplex = true;
				continue;
			}
			if ( arg.equals("-validate") ) {
				validate = true;
				continue;
			}
			if ( arg.equals("-novalidate") ) {
				validate = false;
				continue;
			}
			if ( ! arg.equals("-o") && ! arg.equals("-mode") && ! arg.equals("-packet") && ! arg.equals("-size")
					&& ! arg.equals("-buffer") && ! arg.equals("-comment") && ! arg.equals("-log") && ! arg.equals("-test") )
				return fail("g", arg);
			if ( n + 1 >= args.length )
				return fail("l", arg);
			String value = args[++n];
			try {
				if ( arg.equals("-o") )
					output = value;
				else if ( arg.equals("-mode") ) {
					mode = java.util.Arrays.asList(MODES).indexOf(value);
					if ( mode < 0 )
						return fail("r", arg + " " + value);
				}
				else if ( arg.equals("-packet") )
					packetSize = Integer.parseInt(value);
				else if ( arg.equals("-size") )
					maxSize = Integer.parseInt(value);
				else if ( arg.equals("-buffer") ) {
					if ( ! bufferOptions.parse(value) )
						return fail("r", arg + " " + value);
				}
				else if ( arg.equals("-comment") )
					comment = value;
				else if ( arg.equals("-log") )
					logLevel = Integer.parseInt(value);
				else {
					int eq = value.indexOf('=');
					if ( eq <= 0 || ! (value.endsWith("=on") || value.endsWith("=off")) )
						return fail("r", arg + " " + value);
					customTests.put(value.substring(0, eq), Boolean.valueOf(value.endsWith("=on")));
				}
			}
			catch (NumberFormatException ex) {
				return fail("r", arg + " " + value);
			}
		}
		if ( inputs.isEmpty() )
			return fail("f", null);
		if ( output == null )
			return fail("h", null);
		for (int n = 0; n < inputs.size(); n++) {
			String input = (String)inputs.elementAt(n);
			if ( ! IsmaGenerator.fileExists(input) ) {
				System.out.println(message(2, bundle.getString("t"), input));
				return 2;
			}
		}
		if ( xmto )
			return convertXmto((String)inputs.elementAt(0));
		if ( multiplex )
			return convertMultiplex((String)inputs.elementAt(0));
		if ( ((String)inputs.elementAt(0)).toLowerCase().endsWith(".wmf") )
			return convertMetafile((String)inputs.elementAt(0));
		String[] files = new String[inputs.size()];
		inputs.copyInto(files);
		try {
			IsmaGenerator generator = new IsmaGenerator();
			// One file is written as it is; several are merged only as canMerge allows.
			if ( files.length > 1 && ! generator.canMerge(files) ) {
				System.out.println(message(2, bundle.getString("u"), null));
				return 2;
			}
			return generator.generate(files, output, mode, packetSize, maxSize, bufferOptions, maxSize, bufferOptions, comment);
		}
		catch (Exception ex) {
			// generate's messages already carry their prefix; a reader's exception may have none
			System.out.println(ex.getMessage() != null ? ex.getMessage() : message(2, ex.toString(), null));
			return 2;
		}
	}

	/** The worst level of the messages of the XMT-O conversion (0 info, 1 debug, 2 warning, 3 error, 4 fatal). */
	private int worst = 0;

	/** Shows each message of a conversion from the chosen level on, and keeps the worst. */
	private final ConversionListener listener = new ConversionListener() {
		public void onInfo(LogEvent event) { show(event); }
		public void onDebug(LogEvent event) { show(event); }
		public void onWarning(LogEvent event) { show(event); }
		public void onError(LogEvent event) { show(event); }
		public void onOther(LogEvent event) { show(event); }
	};

	/**
	 * Converts the XMT-O file input into the XMT-A file output, printing the messages from the
	 * chosen level on, and returns the code of the worst message.
	 */
	private int convertXmto(String input) {
		XmtoFile source = new XmtoFile();
		source.filePath = input;
		source.logLevel = logLevel;
		source.addListener(listener);
		XmtaFile sink = new XmtaFile();
		sink.filePath = output;
		sink.logLevel = logLevel;
		sink.addListener(listener);
		sink.setSchemaLocation("xmt-a.xsd");
		if ( source.validateAgainstSchema("xmt-o.xsd", "xmt-a.xsd", validate) && sink.createXmtaDocument() ) {
			Xmto2XmtaConverter converter = new Xmto2XmtaConverter();
			converter.addListener(listener);
			converter.setSourceName(input);
			converter.setOutputName(PathUtils.relativePath(input, output));
			converter.validating = validate;
			converter.minLogLevel = logLevel;
			for (java.util.Enumeration e = customTests.keys(); e.hasMoreElements();) {
				String test = (String)e.nextElement();
				converter.options.set(test, ((Boolean)customTests.get(test)).booleanValue());
			}
			try {
				converter.convert(source.document, sink.document);
				sink.saveDocument();
			}
			catch (Exception ex) {
				if ( worst < 4 )
					show(new LogEvent(this, 4, 0, ex.toString()));
			}
		}
		return worst <= 1 ? 0 : worst - 1;
	}

	/** Draws the metafile input as an XMT-O document into the file output, textures beside it. */
	private int convertMetafile(String input) {
		XmtoFile sink = new XmtoFile();
		sink.filePath = output;
		sink.logLevel = logLevel;
		sink.addListener(listener);
		sink.setSchemaLocation("xmt-o.xsd");
		File out = new File(output).getAbsoluteFile();
		String name = out.getName().replaceFirst("\\.[^.]*$", "");
		try ( java.io.InputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(input)) ) {
			RecordReader reader = new RecordReader(in);
			if ( sink.createXmtoDocument() ) {
				new XmtWriter(sink.document, false, false, 0, false, out.getParent(), name + "-", "").draw(reader);
				sink.saveDocument();
			}
		}
		catch (java.io.IOException ex) {
			System.out.println(message(2, ex.getMessage(), input));
			return 2;
		}
		return worst <= 1 ? 0 : worst - 1;
	}

	/**
	 * Converts the MP4 file input into the MPEG-4 Multiplex file output, with the buffer of the
	 * -buffer option, and returns the code of the worst message.
	 */
	private int convertMultiplex(String input) {
		Mp4ToMultiplexConverter converter = new Mp4ToMultiplexConverter();
		converter.addListener(listener);
		converter.inputFile = new FileResource();
		converter.inputFile.filePath = input;
		converter.outputFile = new FileResource();
		converter.outputFile.filePath = output;
		HintTrackConfig config = new HintTrackConfig();
		config.bufferSpec = bufferOptions;
		converter.setHintConfig(config);
		converter.convert();
		return worst <= 1 ? 0 : worst - 1;
	}

	private void show(LogEvent event) {
		worst = Math.max(worst, event.kind);
		if ( event.kind >= logLevel )
			System.out.println(event.kind <= 1 ? event.text : message(event.kind == 2 ? 1 : 2, event.text, null));
	}

	private int fail(String key, String arg) {
		String text = MessageFormat.format(bundle.getString(key), new Object[] { arg });
		System.out.println(message(2, text, null));
		System.out.println(bundle.getString("v"));
		return 3;
	}

	private String message(int type, String text, String path) {
		String prefix = bundle.getString(type == 1 ? "b" : "c") + ": ";
		return path == null ? prefix + text : prefix + "(" + path + ") " + text;
	}
}
