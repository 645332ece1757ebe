/*
 * Holds one converted element that links to an href and carries an optional custom test and up to
 * eleven system test attributes. validateAttributes, reached from doValidateSyntax, runs the
 * inherited loop that feeds each non-empty DOM attribute to setAttribute. setAttribute stores
 * href, customTest, the actuate mode and the system values, and reports empty or unrecognised
 * values through reportError. A missing href is reported afterwards but does not fail validation.
 * Later readers use getHref, isOnRequest and getCustomTest, getSystemAttributes for a
 * pipe-separated summary, and getKeyLabel for a label that stays fixed per conversion context.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class ConditionalTestElement extends XmtElement implements LinkTarget, CustomTestHolder, SystemAttributeSource {
    /**
     * Stays null until an href attribute is parsed; validateAttributes reports it if it is still
     * null or empty after parsing.
     */
    private String href = null;
    /**
     * Defaults to true, so an element without actuate is treated as onRequest; only
     * actuate="onLoad" clears it.
     */
    private boolean onRequest = true;
    /**
     * Maps each ConvertContext to the label made for it, so repeated getKeyLabel calls with the
     * same context return the same string; Hashtable rejects null keys, so ctx must not be null.
     */
    private Hashtable cache = new Hashtable(89);
    private String customTest = null;
    /**
     * The system* fields start as empty strings and are replaced only by non-empty values, which
     * is what getSystemAttributes relies on to skip unset ones.
     */
    private String systemAudioDesc = "";
    private String systemBitrate = "";
    private String systemCaptions = "";
    private String systemComponent = "";
    private String systemCPU = "";
    private String systemLanguage = "";
    private String systemOperatingSystem = "";
    private String systemOverdubOrSubtitle = "";
    private String systemRequired = "";
    private String systemScreenDepth = "";
    private String systemScreenSize = "";
    /**
     * Message patterns for reportError, looked up by short keys; getBundle throws
     * MissingResourceException at construction if the bundle cannot be found.
     */
    private ResourceBundle messages = ResourceBundle.getBundle ("xmto2xmta.resources.Xmto2XmtaRes",
							       Locale.getDefault());

    public ConditionalTestElement() {
	super();
    }

    /**
     * Creates the label on the first call for a context: a fresh IdGenerator.nextLabel value, with
     * "_" and the element id appended when the element has one, so if nextLabel returned X and the
     * id is intro, the stored result is X_intro. Later calls with the same context return the
     * cached string without generating a new one.
     */
    public String getKeyLabel(ConvertContext ctx) {
	String keyLabel = null;
	keyLabel = (String)cache.get(ctx);
	if (keyLabel == null) {
	    keyLabel = IdGenerator.nextLabel (58);
	    if ((elementId != null) && !elementId.equals ("")) {
		keyLabel = new StringBuffer().append (keyLabel).append ("_").append (elementId).toString();
	    }
	    cache.put (ctx, keyLabel);
	}
	return keyLabel;
    }

    public String getCustomTest() {
	return customTest;
    }

    public String getHref() {
       return href;
    }

    public boolean isOnRequest() {
	return onRequest;
    }

    public boolean setAttribute (String name, String value) {
	Format format = null;
	// The superclass handles id and returns true only for it, returning false for every other
	// name. The final else returns that result, so id counts as handled and names not matched
	// below return false, which leads the inherited validateAttributes to report them unless they
	// were defaulted.
	boolean result = super.setAttribute (name, value);

	// href is taken as given with no emptiness check here; validateAttributes checks it once all
	// attributes are parsed.
	if ("href".equals (name)) {
	    href = value;
	    return true;
	} else if ("customTest".equals (name)) {
	    // A null or empty customTest keeps the previous value, null by default, and is reported
	    // with message g at level 3 instead of being stored.
	    if ((value != null) && !value.equals ("")) {
		customTest = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		// Arguments are the element reference, the attribute name and an empty value; for <cond
		// id="c1"> they are cond id="c1", customTest and "". Passing the attribute name lets the
		// message point at the attribute.
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("actuate".equals (name)) {
	    // Only the exact strings onRequest and onLoad are recognised; the comparison is
	    // case-sensitive, so OnLoad takes the fallback branch.
	    if ("onRequest".equals (value)) {
		onRequest = true;
	    } else if ("onLoad".equals (value)) {
		onRequest = false;
	    } else {
		// unknown value: fall back to onRequest and report it
		onRequest = true;
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		// Here the rejected value itself is the third argument, unlike the empty-value reports,
		// which pass "".
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(), name, value }),
			     element, name);
	    }
	    // Returns true even for an unrecognised actuate value, so validateAttributes does not add
	    // a second, unknown-attribute report.
	    return true;
	} else if ("systemAudioDesc".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemAudioDesc = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemBitrate".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemBitrate = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemCaptions".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemCaptions = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemComponent".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemComponent = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemCPU".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemCPU = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemLanguage".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemLanguage = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemOperatingSystem".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemOperatingSystem = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemOverdubOrSubtitle".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemOverdubOrSubtitle = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemRequired".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemRequired = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemScreenDepth".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemScreenDepth = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else if ("systemScreenSize".equals (name)) {
	    if ((value != null) && !value.equals ("")) {
		systemScreenSize = value;
	    } else {
		// report message
		format = new MessageFormat (messages.getString ("g"));
		StringBuffer elementRef = new StringBuffer();
		elementRef.append (element.getNodeName());
		if ((elementId != null) && !elementId.equals ("")) {
		    elementRef.append (" ").append ("id").append ("=\"").append (elementId).append ("\"");
		}
		reportError (3, 0,
			     format.format (new Object[] { elementRef.toString(),
							       name, "" }),
			     element, name);
	    }
	    return true;
	} else
	    return result;
    }

    /**
     * Runs the inherited attribute loop first, which fills the fields through setAttribute, and
     * only then checks href, so the check sees the parsed value; if the inherited step returns
     * false, the href check is skipped.
     */
    public boolean validateAttributes() {
	Format format = null;
	
	boolean valid = super.validateAttributes();
	if (!valid) {
	    return valid;
	}
	// A missing href is reported at level 2 with message l and the attribute name href, but valid
	// stays true, so conversion goes on.
	if ((href == null) || href.equals ("")) {
	    // report message
	    format = new MessageFormat (messages.getString ("l"));
	    StringBuffer elementRef = new StringBuffer();
	    elementRef.append (element.getNodeName());
	    String id = elementId;
	    if ((id != null) && !id.equals ("")) {
		elementRef.append (" ").append ("id").append ("=\"").append (id).append ("\"");
	    }
	    reportError (2, 0,
			 format.format (new Object[] { elementRef, "href" }),
			 element, "href");
	}
	return valid;
    }

    /**
     * Concatenates name=value entries in a fixed order for each system attribute that was set,
     * ending each entry with "|" except systemScreenSize, which comes last. With only
     * systemCPU=x86 and systemLanguage=en set, the result is systemCPU=x86|systemLanguage=en|;
     * with nothing set it is the empty string.
     */
    public String getSystemAttributes() {
	StringBuffer result = new StringBuffer();
	if (! systemAudioDesc.equals("") && systemAudioDesc != null) {
	    result.append("systemAudioDesc=" + systemAudioDesc + "|");
	}

	if (! systemBitrate.equals("") && systemBitrate != null) {
	    result.append("systemBitrate=" + systemBitrate + "|");
	}
	
	if (! systemCaptions.equals("") && systemCaptions != null) {
	    result.append("systemCaptions=" + systemCaptions + "|");
	}
	
	if (! systemComponent.equals("") && systemComponent != null) {
	    result.append("systemComponent=" + systemComponent + "|");
	}
	
	if (! systemCPU.equals("") && systemCPU != null) {
	    result.append("systemCPU=" + systemCPU + "|");
	}
	
	if (! systemLanguage.equals("") && systemLanguage != null) {
	    result.append("systemLanguage=" + systemLanguage + "|");
	}
	
	if (! systemOperatingSystem.equals("") && systemOperatingSystem != null) {
	    result.append("systemOperatingSystem=" + systemOperatingSystem + "|");
	}
	
	if (! systemOverdubOrSubtitle.equals("") && systemOverdubOrSubtitle != null) {
	    result.append("systemOverdubOrSubtitle=" + systemOverdubOrSubtitle + "|");
	}
	
	if (! systemRequired.equals("") && systemRequired != null) {
	    result.append("systemRequired=" + systemRequired + "|");
	}
	
	if (! systemScreenDepth.equals("") && systemScreenDepth != null) {
	    result.append("systemScreenDepth=" + systemScreenDepth + "|");
	}
	
	if (! systemScreenSize.equals("") && systemScreenSize != null) {
	    result.append("systemScreenSize=" + systemScreenSize);
	}
	
	return result.toString();

    }

}
