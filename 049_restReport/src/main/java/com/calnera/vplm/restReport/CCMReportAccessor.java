/*
 * Builds the status report of a batch run as a JSON array of name/value pairs.
 * BatchReportManager.checkReport supplies a JSON text, and the start date, execution status and
 * duration come from its "selectdata" object. The nested "data" column, itself JSON text, supplies
 * counts of processed items. Results go into instance fields, which each getReport call
 * overwrites. The date format is shared by all instances through a static field that is loaded
 * once from the context under a class lock.
 */
package com.calnera.vplm.restReport;

import com.calnera.plmql.cmd.MatrixPLMQL;
import com.calnera.vplm.batchReport.BatchReportManager;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;

import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import matrix.db.Context;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CCMReportAccessor {

	/**
	 * Loaded by the first getReport call and used only while holding the class lock, since
	 * SimpleDateFormat keeps parse state between calls.
	 */
	static public SimpleDateFormat DEFAULT_DATE_FORMAT = null;

	static public final String _FT_SELECTDATA_ = "selectdata";
	static public final String _FT_startDateCol_ = "column[startDate]";
	static public final String _FT_endDateCol_ = "column[endDate]";
	static public final String _FT_statusCol_ = "column[executionStatus]";
	static public final String _FT_durationCol_ = "column[duration]";
	static public final String _FT_dataCol_ = "column[data]";
	static public final String _FT_dataReportField = "CCMBatchReport";
	static public final String _FT_dataReportScopeField_ = "Scope";
	static public final String _FT_dataReportScopeUserfactField_ = "Userfacts";
	static public final String _FT_dataReportResolutionField_ = "Resolution";
	static public final String _FT_dataReportResolutionDoneField_ = "DONE_Userfacts";
	static public final String _FT_dataReportResolutionManualHandlingField_ = "MANUAL_HANDLING_Userfacts";
	static public final String _FT_dataReportResolutionInvalidField_ = "INVALID_Userfacts";
	static public final String _FT_dataReportResolutionCnxField_ = "Created_PLMConnection";
	static public final String _FT_dataReportResolutionPathField_ = "Processed_Paths";

	private String startDate, status, estimatedNextRunDate, duration, nbCnxPathProcessed, currentProcessedUserfacts, totalUserfactsToProcess;

	private static final XLogger logger = XLoggerFactory.getXLogger(CCMReportAccessor.class);
	private static final JsonReaderFactory JSON_READER_FACTORY = Json.createReaderFactory(null);
	private static final JsonBuilderFactory builderFactory = Json.createBuilderFactory(null);
	private static final String ATTRIBUTENAME = "attributeName";
	private static final String ATTRIBUTEVALUE = "value";

	public JsonArrayBuilder getReport(final Context context) throws MatrixException {
		logger.entry();

		// Passes a fixed string literal to checkReport, whose result must be a JSON object text
		// with a "selectdata" member.
		final StringReader satementStringReader = new StringReader(BatchReportManager.checkReport(context, "780102030405060708090A0B0C0DEEFF"));
		final JsonArrayBuilder arrayBuilder = builderFactory.createArrayBuilder();

		try (JsonReader reader = JSON_READER_FACTORY.createReader(satementStringReader)) {
			JsonObject jsonObject = reader.readObject();

			JsonObject selectData = jsonObject.getJsonObject(_FT_SELECTDATA_);

			// getString throws when a column is missing or not a string, and the exception
			// propagates to the caller.
			startDate = selectData.getString(_FT_startDateCol_);

			status = selectData.getString(_FT_statusCol_);
			duration = selectData.getString(_FT_durationCol_);

			final Date lastStartDate;
			synchronized (CCMReportAccessor.class) {
				if (DEFAULT_DATE_FORMAT == null) {
					DEFAULT_DATE_FORMAT = MatrixPLMQL.GetDefaultDateFormat(context);
				}
				// Loading and parsing share one lock so no two threads use the format at once; the
				// parsed start then gains 1000*60*10 = 600000 ms, so 14:05:00 yields 14:15:00,
				// formatted for the context.
				lastStartDate = DEFAULT_DATE_FORMAT.parse(startDate, new ParsePosition(0));
			}
			// next run is estimated ten minutes after the last start
			estimatedNextRunDate = DateFormatUtil.formatDate(context, Date.from(Instant.ofEpochMilli(lastStartDate.getTime() + 1000 * 60 * 10)));

			// Strips every backslash before parsing, so escaped quotes such as \"Scope\" turn into
			// plain JSON quotes.
			String dataString = selectData.getString(_FT_dataCol_).replace("\\", "");
			if (dataString != null && !dataString.isEmpty()) {
				final StringReader dataStringReader = new StringReader(dataString);
				try (JsonReader dataReader = JSON_READER_FACTORY.createReader(dataStringReader)) {
					jsonObject = dataReader.readObject();

					// The data must hold CCMBatchReport with Scope and Resolution objects, and
					// missing members or non-integer counts throw.
					jsonObject = jsonObject.getJsonObject(_FT_dataReportField);
					JsonObject scopeJsonObject = jsonObject.getJsonObject(_FT_dataReportScopeField_);
					totalUserfactsToProcess = Integer.toString(scopeJsonObject.getInt(_FT_dataReportScopeUserfactField_));
					JsonObject resolutionJsonObject = jsonObject.getJsonObject(_FT_dataReportResolutionField_);
					// Processed operations add three resolution counts, e.g. DONE 5 +
					// MANUAL_HANDLING 2 + INVALID 1 gives "8".
					currentProcessedUserfacts = Integer.toString(resolutionJsonObject.getInt(_FT_dataReportResolutionDoneField_)
							+ resolutionJsonObject.getInt(_FT_dataReportResolutionManualHandlingField_)
							+ resolutionJsonObject.getInt(_FT_dataReportResolutionInvalidField_));
					// Processed objects add created connections and processed paths, e.g. 3 + 4
					// gives "7".
					nbCnxPathProcessed = Integer.toString(resolutionJsonObject.getInt(_FT_dataReportResolutionCnxField_)
							+ resolutionJsonObject.getInt(_FT_dataReportResolutionPathField_));
				}
			}
			else {
				// An empty data column reports all three counters as "0".
				nbCnxPathProcessed = "0";
				currentProcessedUserfacts = "0";
				totalUserfactsToProcess = "0";
			}

			final List<String> attributeValues = new ArrayList<>();
			final List<String> attributeNames = new ArrayList<>();
			String translatedValue = "";
			// Codes 0, 1 and 2 map to readable text, and any other code leaves the value as an
			// empty string.
			if (status.equals("0"))
				translatedValue = "Executing";
			else if (status.equals("1"))
				translatedValue = "Execution succeeded";
			else if (status.equals("2"))
				translatedValue = "Execution failed";
			// Names and values are appended in matching order, so index i of both lists forms one
			// pair, and the output array keeps that order.
			attributeNames.add("status");
			attributeValues.add(translatedValue);

			attributeNames.add("startDate");
			attributeValues.add(startDate);

			attributeNames.add("estimatedDate");
			attributeValues.add(estimatedNextRunDate);

			attributeNames.add("processedObjects");
			attributeValues.add(nbCnxPathProcessed);

			attributeNames.add("processedoperations");
			attributeValues.add(currentProcessedUserfacts);

			attributeNames.add("totalOperation");
			attributeValues.add(totalUserfactsToProcess);

			attributeNames.add("durationLastProcess");
			// Duration is passed on as text with a seconds suffix, e.g. "42" becomes "42 s".
			attributeValues.add((duration + " s"));

			for (int i = 0; i < attributeNames.size(); i++) {
				final JsonObjectBuilder attributeBuilder = builderFactory.createObjectBuilder();

				attributeBuilder.add(ATTRIBUTENAME, attributeNames.get(i));
				attributeBuilder.add(ATTRIBUTEVALUE, attributeValues.get(i));
				arrayBuilder.add(attributeBuilder);
			}
		}

		// Returned unbuilt so the caller can add it directly under its own key.
		return arrayBuilder;
	}

}
