package com.hp.ifc.ui.cli;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a command line.
 */
public class AppCmdLineArguments
{
	private String fName = "";
	private Vector options = new Vector();
	private Vector criteria = new Vector();

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param arguments
	 *   Java main function passed command line arguments.
	 */
	public AppCmdLineArguments(String arguments)
	{
		// The form name comes from the first criterium, so parsing must finish before it is taken
		// out of the criteria list.
		parseArguments(arguments);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param arguments
	 *   Java main function passed command line arguments.
	 */
	public AppCmdLineArguments(String[] arguments)
	{
		parseArguments(arguments);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param formName
	 *   Name of data form.  Can be null or can be empty.
	 * @param arguments
	 *   Java main function passed command line arguments.
	 */
	public AppCmdLineArguments(
		String formName,
		String arguments)
	{
		// A non-empty form name that does not start with '-' becomes the first criterium, so it
		// wins over any name in the arguments.
		parseArgument(formName);
		parseArguments(arguments);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param formName
	 *   Name of data form.  Can be null or can be empty.
	 * @param arguments
	 *   Java main function passed command line arguments.
	 */
	public AppCmdLineArguments(
		String formName,
		String[] arguments)
	{
		parseArgument(formName);
		parseArguments(arguments);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param formName
	 *   Name of data form.  Can be null or can be empty.
	 * @param options
	 *   Java main function passed options.
	 * @param attributeCriteria
	 *   Java main function passed attribute criteria.
	 */
	public AppCmdLineArguments(
		String formName,
		String options,
		String attributeCriteria)
	{
		parseArgument(formName);
		parseArguments(options);
		parseArguments(attributeCriteria);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Constructor.
	 * Parses the command line.
	 *
	 * @param formName
	 *   Name of data form.  Can be null or can be empty.
	 * @param options
	 *   Java main function passed options.
	 * @param attributeCriteria
	 *   Java main function passed attribute criteria.
	 */
	public AppCmdLineArguments(
		String formName,
		String[] options,
		String[] attributeCriteria)
	{
		parseArgument(formName);
		parseArguments(options);
		parseArguments(attributeCriteria);
		setFormNameFromFirstCriterium();
	}

	/**
	 * Parses the command line.
	 *
	 * @param args
	 *   Java main function passed command line arguments.
	 */
	private void parseArguments(String args)
	{
		// Delimiters are returned as tokens so that spaces and quote marks can be told apart from
		// words.
		StringTokenizer t = new StringTokenizer(args," \t\n\r\"",true);
		while (t.hasMoreTokens())
		{
			// Setting the delimiters again is needed because the quote branch switches them to
			// only the quote mark.
			String token = t.nextToken(" \t\n\r\"");
			switch (token.charAt(0))
			{
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				// Whitespace tokens are skipped; "continue" goes to the next token without parsing
				// anything.
				continue;
			case '\"':
				// Inside quotes only the quote mark ends the text, so spaces are kept, e.g. "a b"
				// gives the one token a b.
				boolean findNextQuote = true;
				StringBuffer b = new StringBuffer();
				while (t.hasMoreTokens() && findNextQuote)
				{
					String tk = t.nextToken("\"");
					// The closing quote mark ends the text, so it is not parsed as the start of a
					// new quoted string.  With no more tokens the quote is never closed, and the
					// text read so far is still used.
					if (tk.equals("\""))
					{
						findNextQuote = false;
					}
					// A part ending in a backslash is taken as an escaped quote, and reading goes
					// on to the next part.
					else if (tk.endsWith("\\") && t.hasMoreTokens())
					{
						b.append(tk.substring(0, tk.length() - 1));
						b.append(t.nextToken());
					}
					else
					{
						b.append(tk);
					}
				}
				token = b.toString();
			// The quote case falls through to here on purpose, so the unquoted text is parsed like
			// any other token.
			default:
				break;
			}
			parseArgument(token);
		}
	}

	/**
	 * Parses the command line.
	 *
	 * @param args
	 *   Java main function passed command line arguments.
	 */
	private void parseArguments(String[] args)
	{
		for (int i = 0; i < args.length; i++) {
			parseArgument(args[i]);
		}
	}

	/**
	 * Parses the command line.  Determines the type of argument
	 *   and stores it in the approriate vector.
	 * Assumes that tokens for quoted strings that may contain white space
	 *   have had the quote marks removed.
	 *
	 * @param arg
	 *   Argument string, like a data form name, option, or criterium.
	 */
	private void parseArgument(String arg)
	{
		// Null or empty input adds nothing, which is what lets callers pass a null or empty form
		// name.
		if (arg == null || arg.length() == 0) {
			return;
		}
		// A leading '-' marks an option; anything else is a criterium, and duplicates are kept in
		// order.
		if (arg.charAt(0) == '-') {
			options.addElement(arg);
		} else {
			criteria.addElement(arg);
		}
	}

	/**
	 * Extracts data form name from first criterium.
	 */
	private void setFormNameFromFirstCriterium()
	{
		// With no criteria the form name stays empty.
		if (criteria.size() > 0)
		{
			fName = (String)criteria.elementAt(0);
			criteria.removeElementAt(0);
		}
	}

	/**
	 * Sets the data form name.
	 *
	 * @param formName
	 *   Name of data form.  Can be null or can be empty.
	 */
	private void setFormName(String formName) {
		fName = formName;
	}

	/**
	 * Returns the data form name.
	 *
	 * @return
	 *   Data form name.
	 */
	public String getFormName() {
		return fName;
	}

	/**
	 * Converts the vector to a String[].
	 *
	 * @return
	 *   String[] of option strings.
	 */
	public String[] getOptions()
	{
		// Returns a new array, so changing it does not change the stored options.
		String[] s = new String[options.size()];
		options.copyInto(s);
		return s;
	}

	/**
	 * Converts the vector to a String[].
	 *
	 * @return
	 *   String[] of criteria strings.
	 */
	public String[] getCriteria()
	{
		String[] s = new String[criteria.size()];
		criteria.copyInto(s);
		return s;
	}
}
