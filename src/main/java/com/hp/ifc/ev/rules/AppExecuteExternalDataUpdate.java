/*
 * Posts an item's values to a URL as a URL-encoded form and copies values from the reply back into
 * the item. Each output field becomes a pair keyed by the dotted names of its attribute path,
 * followed by the substituted output parameters. Reply lines of the form name=value are decoded
 * into a map. Each input field whose dotted name appears in the map is converted to its
 * attribute's type and set. A failed request is logged and no field is set.
 */
package com.hp.ifc.ev.rules;

import com.hp.ifc.rep.AppAttributeInfo;
import com.hp.ifc.rep.AppEntityInfo;
import com.hp.ifc.rep.AppObjectModel;
import com.hp.ifc.rep.rules.actions.AppRuleExternalUpdateInfo;
import com.hp.ifc.rep.rules.actions.AppRuleParameterInfo;
import com.hp.ifc.types.AppOID;
import com.hp.ifc.util.AppLog;
import com.hp.ifc.wf.AppSession;
import com.hp.ifc.wf.IAppEntity;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs an external data update action: posts the output fields ("name=value", the field named by
 * its attribute names joined by ".") and the output parameters to the URL as a form, and sets the
 * input fields from the "name=value" lines of the answer.
 */
public final class AppExecuteExternalDataUpdate
{
	private static final String context = "RuleManager:External Data Update";

	private AppExecuteExternalDataUpdate()
	{
	}

	public static void execute(boolean debug, AppRuleExternalUpdateInfo info, long ruleOID, String ruleName,
		AppSession session, IAppEntity entity, boolean bServer)
	{
		update(info, AppEvaluateCondition.values(entity), entity.getEntityInfo(), ruleName, debug);
	}

	public static void update(AppRuleExternalUpdateInfo info, AppEvaluateCondition.IValues item, AppEntityInfo entityInfo,
		String ruleName, boolean debug)
	{
		StringBuilder form = new StringBuilder();
		if (info.getOutputFields() != null)
			for (AppOID[] path : info.getOutputFields())
			{
				Object v = item.getValue(path);
				// A path whose attributes are named Customer and Name, with value "A B", adds
				// "Customer.Name=A+B". A null value is sent as an empty value.
				form.append(form.length() > 0 ? "&" : "").append(encode(name(path))).append('=').append(encode(v == null ? "" : v.toString()));
			}
		// Parameters are appended as substitute returns them, without further encoding here.
		String params = AppRuleParameterInfo.substitute(info.getOutputParameters(), entityInfo, item);
		if (params.length() > 0)
			form.append(form.length() > 0 ? "&" : "").append(params);
		if (debug)
			AppLog.log(context, "Rule '" + ruleName + "': " + info.getUrl() + " <- " + form);

		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(info.getUrl()))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(form.toString()));
		// With a timeout of zero or less, no request timeout is set.
		if (info.getTimeout() > 0)
			request.timeout(Duration.ofSeconds(info.getTimeout()));
		String answer;
		try
		{
			// The body is parsed whatever the response status.
			answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
		}
		catch (IOException | InterruptedException e)
		{
			AppLog.log(context, e);
			return;
		}

		Map<String, String> values = new HashMap<String, String>();
		// Splits on LF or CRLF. Lines without '=' or starting with it are skipped. Key and value
		// are trimmed before decoding, so "Status = open" maps "Status" to "open", and a later
		// duplicate key overwrites an earlier one.
		for (String line : answer.split("\r?\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(line.substring(0, eq).trim(), StandardCharsets.UTF_8),
					URLDecoder.decode(line.substring(eq + 1).trim(), StandardCharsets.UTF_8));
		}
		if (info.getInputFields() != null)
			for (AppOID[] path : info.getInputFields())
			{
				// The reply must use the same dotted names as the form. A missing name leaves the
				// field alone, while an empty value clears it.
				String v = values.get(name(path));
				if (v != null)
					item.setValue(path, toValue(v, AppObjectModel.getAttributeInfo(path[path.length - 1])));
			}
	}

	private static String name(AppOID[] path)
	{
		StringBuilder sb = new StringBuilder();
		for (AppOID a : path)
			sb.append(sb.length() > 0 ? "." : "").append(AppObjectModel.getAttributeInfo(a).getName());
		return sb.toString();
	}

	private static String encode(String s)
	{
		// Uses UTF-8, and spaces become '+'.
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * The text as a value of the attribute's type, in the form items keep it; numbers in plain
	 * form, dates as day serials or in the type's own text form. An empty text clears the field.
	 */
	private static Object toValue(String text, AppAttributeInfo ai)
	{
		if (text.length() == 0)
			return null;
		// The branch is chosen by the simple class name of the attribute's type.
		switch (ai.getTypeClass().getSimpleName())
		{
		case "AppInteger":
		case "AppDuration":
		case "AppGender":
		case "AppDouble":
		case "AppCurrency":
			// Text that is not a number throws NumberFormatException, which update does not catch.
			return ai.toObject(null, Double.valueOf(text));
		case "AppDate":
		case "AppDateTime":
		case "AppTime":
			// "45123.5" matches the pattern and goes in as a double. Other text is handed to
			// toObject as text.
			return ai.toObject(null, text.matches("-?[0-9.]+") ? Double.valueOf(text) : text);
		case "AppBoolean":
			// Only "true", in any case, gives true; any other text gives false.
			return Boolean.valueOf(text);
		case "AppEntityRef":
			// A reference is expected as a decimal long OID.
			return new AppOID(Long.parseLong(text));
		default:
			return text;
		}
	}
}
