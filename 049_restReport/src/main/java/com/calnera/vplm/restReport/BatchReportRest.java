/*
 * Serves one POST endpoint, /execute, which reads a JSON body, picks a batch report by its "batch"
 * field and returns the report as JSON. The work runs in an authenticated context opened from the
 * servlet request. Try-with-resources closes both the context and the body reader on every exit.
 * Only "CCM" is handled, through CCMReportAccessor. A missing or unknown batch gets a 400 text
 * reply, and any exception goes to returnErrorResponse.
 */
package com.calnera.vplm.restReport;

import com.lanvebex.platform.restServices.JsonWebApplicationException;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

@Path("/")
public class BatchReportRest extends RestService {

	private static final String RESULT = "result";
	private static final String ATTRIBUTENAME = "attributeName";
	private static final String ATTRIBUTEVALUE = "value";

	private static final String BATCHNAME = "batch";

	private static final JsonBuilderFactory builderFactory = Json.createBuilderFactory(null);
	private static final JsonReaderFactory readerFactory = Json.createReaderFactory(null);
	private static final XLogger logger = XLoggerFactory.getXLogger(BatchReportRest.class);

	/**
	 * Set from each request before it is read; batchParameters is never read or written here.
	 */
	String batchToLaunch = null;
	String[] batchParameters = null;

	@POST
	@Path("/execute")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getBatchStatus(@Context final HttpServletRequest request) {
		try (matrix.db.Context authenticatedContext = getAuthenticatedContext(request, true)) {

			try (JsonReader requestReader = readerFactory.createReader(request.getInputStream())) {

				final JsonObjectBuilder responseBuilder = builderFactory.createObjectBuilder();

				final JsonArrayBuilder arrayBuilder = builderFactory.createArrayBuilder();
				// A transaction is started only when none is active, so an already active one is
				// kept.
				if (!authenticatedContext.isTransactionActive()) {
					authenticatedContext.start(true);
				}
				JsonObject requestObject = requestReader.readObject();
				// Check request batch program to execute
				batchToLaunch = requestObject.getString(BATCHNAME, null);
				// Check "batch" is not null
				if (batchToLaunch == null) {
					logger.error("batch is null");

					// The body is plain text echoing the parsed request, e.g. "[Error] L2C :
					// malformed request{}" for an empty object.
					return Response.status(Response.Status.BAD_REQUEST)
						.entity("[Error] L2C : malformed request" + requestObject).build();
				}
				logger.trace(requestObject.toString());

				// launch batch program depending on provided parameter
				switch (batchToLaunch) {
				case "CCM":
					CCMReportAccessor accessor = new CCMReportAccessor();
					// Yields {"result":[{"attributeName":"status","value":...}, ...]}, one entry
					// per reported attribute.
					responseBuilder.add(RESULT, accessor.getReport(authenticatedContext));
					break;
				default:
					logger.error("[Error] Unknown batch program : {}", batchToLaunch);
					return Response.status(Response.Status.BAD_REQUEST)
						.entity("[Error] Unknown batch program : " + batchToLaunch).build();

				}
				JsonObject resultObject = responseBuilder.build();
				logger.debug("response: {}", resultObject.toString());
				return Response.ok(resultObject).build();
			}
		}
		catch (Exception e) {
			// Parse errors and MatrixException from the accessor also end here, and are logged
			// before the response is built.
			logger.catching(e);
			return returnErrorResponse(e);
		}
	}

	private Response returnErrorResponse(final Exception ex) {
		// A JsonWebApplicationException keeps its own response, while any other exception becomes
		// a 500 whose text is the message followed by the stack trace array's string form.
		final JsonWebApplicationException webEx = (ex instanceof JsonWebApplicationException) ? (JsonWebApplicationException) ex
			: new JsonWebApplicationException(Response.Status.INTERNAL_SERVER_ERROR, "500", ex.getMessage() + " " + ex.getStackTrace());
		return webEx.getResponse();
	}

}
