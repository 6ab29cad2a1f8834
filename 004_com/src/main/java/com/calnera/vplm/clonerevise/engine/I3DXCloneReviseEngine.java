package com.calnera.vplm.clonerevise.engine;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.jsystem.util.UUID;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseBoOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseInputOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOptions;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneRevisePathOutput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelInput;
import com.calnera.vplm.clonerevise.model.I3DXCloneReviseRelOutput;
import com.calnera.vplm.clonerevise.util.I3DXCloneReviseUtil;
import com.calnera.vplm.clonerevise.util.I3DXSelectable;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;
import java.util.stream.Collectors;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessInterfaceList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.CloneParameters;
import matrix.db.ComposeeProperty;
import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.db.MQLCommand;
import matrix.db.Path;
import matrix.db.Path.Element;
import matrix.db.PathWithSelect;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.db.ReviseParameters;
import matrix.db.Vault;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public final class I3DXCloneReviseEngine {
	private static final XLogger LOGGER = XLoggerFactory.getXLogger(I3DXCloneReviseEngine.class);

	private static final String PATHS = "paths";
	private static final String PATH = "path";
	private static final String PATH_ELEMENT = "element";

	private static final String PATH_SEPARATOR = ".";

	private static final String OWNER_PATH_IDS = PATHS + PATH_SEPARATOR + PATH + PATH_SEPARATOR + I3DXSelectable.ID.getSelectable();

	private static final String ATTRIBUTE_NAMES = "attribute.type.name";
	private static final String ATTRIBUTE_VALUES = "attribute.value";

	private I3DXCloneReviseOptions options;
	private I3DXCloneReviseExtImpl externalImplementation;
	private I3DXCloneReviseInputHolder inputHolder = new I3DXCloneReviseInputHolder();

	public I3DXCloneReviseEngine(I3DXCloneReviseOptions options) {
		this.options = options;
		this.externalImplementation = new I3DXCloneReviseDefaultExtImpl();
	}

	public I3DXCloneReviseEngine(I3DXCloneReviseOptions options, I3DXCloneReviseExtImpl externalImplementation) {
		this.options = options;
		this.externalImplementation = externalImplementation;
	}

	public Collection<I3DXCloneReviseOutput> executeCloneReviseOperations(Context context, Collection<I3DXCloneReviseInput> inputs, Map<String, String> boSelects, Map<String, String> connectionSelects) throws MatrixException {
		this.inputHolder.registerPerimeter(boSelects, connectionSelects);
		return this.executeCloneReviseOperations(context, inputs);
	}

	public Collection<I3DXCloneReviseOutput> executeCloneReviseOperations(Context context, Collection<I3DXCloneReviseInput> inputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::executeCloneReviseOperations: nbInputObjects={}", inputs.size());

		// Register the input objects and relationships in holder
		this.inputHolder.registerInput(inputs);
		Collection<I3DXCloneReviseBoInput> cloneReviseBoInputs = this.inputHolder.getCloneReviseBoInputs();
		this.externalImplementation.preProcessInputObjects(context, cloneReviseBoInputs);

		// Execute the clone/revise operation on objects
		List<I3DXCloneReviseOutput> boOutputs = (this.options.isCloneOperation()) ? this.executeClone(context, cloneReviseBoInputs) : this.executeRevise(context, cloneReviseBoInputs);
		// Execute post process operations on objects
		Collection<I3DXCloneReviseBoOutput> cloneReviseBoOutputs = this.inputHolder.getCloneReviseBoOutputs();

		this.externalImplementation.postProcessInputObjects(context, cloneReviseBoOutputs);
		this.postProcessOutputObjects(context, cloneReviseBoOutputs);
		this.externalImplementation.postProcessOutputObjects(context, cloneReviseBoOutputs);

		Collection<I3DXCloneReviseRelInput> cloneReviseRelInputs = this.inputHolder.getCloneReviseRelInputs();
		this.externalImplementation.preProcessInputRelationships(context, cloneReviseRelInputs);
		// Execute the reroute relationship operation after all the clone/revise
		// operations have been done
		List<I3DXCloneReviseRelOutput> relOutputs = this.rerouteRelationships(context, cloneReviseRelInputs);
		// Execute post process operations on relationship
		this.postProcessOutputRelationships(context, relOutputs);
		this.externalImplementation.postProcessOutputRelationships(context, relOutputs);
		
		// Execute the reroute path operation after all the relationships have been rerouted
		List<I3DXCloneRevisePathOutput> pathOutputs = this.managePaths(context, this.inputHolder.getCloneReviseOutputs());

		// Log computation statistics
		LOGGER.info("I3DXCloneReviseEngine::executeCloneReviseOperations: nbInputObjects={}, nbOutputObjects={},  nbInputRelationships={}, nbOutputRelationships={}, nbOutputPaths={}, duration={}ms", 
				cloneReviseBoInputs.size(), 
				boOutputs.size(), 
				cloneReviseRelInputs.size(), 
				relOutputs.size(),
				pathOutputs.size(), 
				Duration.between(startTime, Instant.now()).toMillis());

		return this.inputHolder.getCloneReviseOutputs();
	}

	private List<I3DXCloneReviseOutput> executeClone(Context context, Collection<I3DXCloneReviseBoInput> inputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::executeClone: nbInputObjects={}", inputs.size());

		Map<String, String> cloneResult = new HashMap<>();
		List<I3DXCloneReviseOutput> boOutputs = new ArrayList<>();

		for (I3DXCloneReviseBoInput input : inputs) {
			CloneParameters parameters = this.computeCloneParameters(context, input);
			BusinessObject.CloneReviseInput core;
			if (this.options.isCopyComposeeEnabled()) {
				ComposeeProperty composeeProperty = this.computeComposeeProperty(input);
				core = new BusinessObject.CloneReviseInput(input.getPid(), parameters, composeeProperty);
			} else {
				core = new BusinessObject.CloneReviseInput(input.getPid(), parameters);
			}
			Map<String, String> operationResult = BusinessObject.clone(context, core);
			boOutputs.addAll(this.parseCloneReviseOutput(operationResult, input));
			cloneResult.putAll(operationResult);
		}
		LOGGER.info("I3DXCloneReviseEngine::executeClone: nbInputObjects = {}, nbOutputEntries = {}, duration = {}ms",
				inputs.size(), 
				cloneResult.size(), 
				Duration.between(startTime, Instant.now()).toMillis());

		return boOutputs;
	}

	private List<I3DXCloneReviseOutput> executeRevise(Context context, Collection<I3DXCloneReviseBoInput> inputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::executeClone: nbInputObjects={}", inputs.size());

		Map<String, String> reviseResult = new HashMap<>();
		List<I3DXCloneReviseOutput> boOutputs = new ArrayList<>();

		for (I3DXCloneReviseBoInput input : inputs) {
			ReviseParameters parameters = this.computeReviseParameters(context, input);
			BusinessObject.CloneReviseInput core;
			if (this.options.isCopyComposeeEnabled()) {
				ComposeeProperty composeeProperty = this.computeComposeeProperty(input);
				core = new BusinessObject.CloneReviseInput(input.getPid(), parameters, composeeProperty);
			} else {
				core = new BusinessObject.CloneReviseInput(input.getPid(), parameters);
			}
			Map<String, String> operationResult = BusinessObject.revise(context, core);
			boOutputs.addAll(this.parseCloneReviseOutput(operationResult, input));
			reviseResult.putAll(operationResult);
		}
		LOGGER.info("I3DXCloneReviseEngine::executeRevise: nbInputObjects = {}, nbOutputEntries = {}, duration = {}ms",
				inputs.size(), 
				reviseResult.size(), 
				Duration.between(startTime, Instant.now()).toMillis());

		return boOutputs;
	}

	private void postProcessOutputObjects(Context context, Collection<I3DXCloneReviseBoOutput> outputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputObjects: nbOutputObjects = {}", outputs.size());

		// Pre-fetch the content
		this.prepareContentForPostProcessing(context, outputs);

		// Run the updates in user agent context
		PLMSecurityManager plmSecurityManager = new PLMSecurityManager(context);

		try {
			plmSecurityManager.pushUserAgentContext();

			// Run post cloneRevise operation processing
			for (I3DXCloneReviseBoOutput output : outputs) {
				this.postProcessOutputObject(context, (BusinessObjectWithSelect) output.getSourceObject(), output.getTargetObject(), output.getOptions());
			}
		} finally {
			plmSecurityManager.popUserAgentContext();
		}
		LOGGER.info("I3DXCloneReviseEngine::postProcessOutputObjects: nbOutputObjects={}, duration={}ms", 
				outputs.size(),
				Duration.between(startTime, Instant.now()).toMillis());
	}

	private List<I3DXCloneReviseRelOutput> rerouteRelationships(Context context, Collection<I3DXCloneReviseRelInput> inputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::rerouteRelationships: nbRelationships = {}", inputs.size());

		List<I3DXCloneReviseRelOutput> outputs = new ArrayList<>();

		// Index inputs by relationship PID
		Map<String, I3DXCloneReviseRelInput> relInputsPerPid = inputs.stream()
				.collect(Collectors.toMap(I3DXCloneReviseRelInput::getPid, Function.identity()));
		// Prefetch relationship content
		Map<String, RelationshipWithSelect> relsContent = I3DXCloneReviseUtil.fetchRelsContent(context,
				relInputsPerPid.keySet(), this.rerouteRelationshipsSelects());
		for (Entry<String, RelationshipWithSelect> relContent : relsContent.entrySet()) {
			I3DXCloneReviseRelInput input = relInputsPerPid.get(relContent.getKey());
			// Reroute the relationship associated with the input and register the
			// result in the input holder
			I3DXCloneReviseRelOutput output = this.rerouteRelationship(context, relContent.getValue(), input);
			outputs.add(output);
			this.inputHolder.registerOutput(output);
		}
		LOGGER.info("I3DXCloneReviseEngine::rerouteRelationships: nbRelationships = {}, duration = {}ms", 
				inputs.size(), 
				Duration.between(startTime, Instant.now()).toMillis());

		return outputs;
	}

	private void postProcessOutputRelationships(Context context, Collection<I3DXCloneReviseRelOutput> outputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputRelationships: nbOutputRelationships = {}", outputs.size());

		// Run the relationship updates in user agent context
		PLMSecurityManager plmSecurityManager = new PLMSecurityManager(context);
		try {
			plmSecurityManager.pushUserAgentContext();

			// Run post connect operation processing
			for (I3DXCloneReviseRelOutput output : outputs) {
				this.postProcessOutputRelationship(context, (RelationshipWithSelect) output.getSourceObject(), output.getTargetObject(), output.getOptions());
			}
		} finally {
			plmSecurityManager.popUserAgentContext();
		}
		LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputRelationships: nbOutputRelationships={}, duration={}ms", 
				outputs.size(),
				Duration.between(startTime, Instant.now()).toMillis());
	}

	private List<I3DXCloneRevisePathOutput> managePaths(Context context, Collection<I3DXCloneReviseOutput> outputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::managePaths: nbOutputEntries = {}", outputs.size());
		
		List<I3DXCloneRevisePathOutput> pathOutputs = new ArrayList<>();
		
		if (this.options.isCopyPathEnabled()) {
			PLMSecurityManager plmSecurityManager = new PLMSecurityManager(context);
			try {
				plmSecurityManager.pushUserAgentContext();
				pathOutputs = this.createPaths(context, outputs);
			} finally {
				plmSecurityManager.popUserAgentContext();
			}
		}
		
		LOGGER.info("I3DXCloneReviseEngine::managePaths: nbOutputEntries = {}, nbOutputPaths = {}, duration = {}ms", 
				outputs.size(), 
				pathOutputs.size(), 
				Duration.between(startTime, Instant.now()).toMillis());
		
		return pathOutputs;
	}

	private I3DXCloneReviseRelOutput rerouteRelationship(Context context, RelationshipWithSelect sourceRel, I3DXCloneReviseRelInput inputRel) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::rerouteRelationship: sourceRel = {}, inputRel = {}", sourceRel, inputRel);

		I3DXCloneReviseInputOptions relOptions = inputRel.getOptions();

		// Retrieve the new from and to objects of the relationship in clone or
		// revise context
		String fromPid = inputRel.getFromPid();
		String newFromPid = this.inputHolder.isCloneOrRevised(fromPid) ? this.inputHolder.getTargetPid(fromPid) : fromPid;
		BusinessObject newFromObject = this.inputHolder.loadObject(context, newFromPid);

		String toPid = inputRel.getToPid();
		String newToPid = this.inputHolder.isCloneOrRevised(toPid) ? this.inputHolder.getTargetPid(toPid) : toPid;
		BusinessObject newToObject = this.inputHolder.loadObject(context, newToPid);

		// Eventually compute the properties of the clone/revised relationship
		// based on inputs
		String owner = (relOptions.isKeepOwner()) ? sourceRel.getSelectData(I3DXSelectable.OWNER.getSelectable()) : null;
		String project = (relOptions.isKeepProject()) ? sourceRel.getSelectData(I3DXSelectable.PROJECT.getSelectable()) : null;
		String organization = (relOptions.isKeepOrganization()) ? sourceRel.getSelectData(I3DXSelectable.ORGANIZATION.getSelectable()) : null;

		String type = sourceRel.getSelectData(I3DXSelectable.TYPE.getSelectable());

		String newPid = UUID.getNewUUIDHEXString();
		String newMid = this.options.isReviseOperation() ? sourceRel.getSelectData(I3DXSelectable.MID.getSelectable()) : newPid;
		String newLid = relOptions.isKeepLogicalId() ? sourceRel.getSelectData(I3DXSelectable.LID.getSelectable()) : newPid;

		// Compute the attributes and interfaces
		AttributeList attributes = computeOutputRelationshipAttributes(context, sourceRel, inputRel);

		BusinessInterfaceList interfaces = this.getRelationshipInterfaces(sourceRel);

		// Create the output relationship object
		I3DXCloneReviseRelOutput output = new I3DXCloneReviseRelOutput(inputRel.getPid(), newPid, fromPid, newFromPid, toPid, newToPid, sourceRel, null, relOptions);
		// Run external processes
		this.externalImplementation.preProcessInputRelationship(context, output);

		// Recreate relationship from incident objects
		Relationship targetRel = newFromObject.connect(context, null, new RelationshipType(type), true, newToObject, interfaces, attributes, owner, organization, project, newPid, newLid, newMid);
		output.setTargetObject(targetRel);

		// Run external processes
		this.externalImplementation.postProcessOutputRelationship(context, output);

		LOGGER.debug("I3DXCloneReviseEngine::rerouteRelationship: inputRelationship = {}, outputRelationship = {}",
				inputRel,
				output.toString());

		return output;
	}

	private List<I3DXCloneRevisePathOutput> createPaths(Context context, Collection<I3DXCloneReviseOutput> outputs) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::createPaths: nbOutputEntries = {}", outputs.size());

		List<I3DXCloneRevisePathOutput> pathOutputs = new ArrayList<>();

		// Splits outputs per object types (bo vs rel)
		Map<String, I3DXCloneReviseOutput> boOutputsPerPid = outputs.stream()
				.filter(output -> output instanceof I3DXCloneReviseBoOutput)
				.collect(Collectors.toMap(I3DXCloneReviseOutput::getSourcePid, Function.identity()));
		Map<String, I3DXCloneReviseOutput> relOutputsPerPid = outputs.stream()
				.filter(output -> output instanceof I3DXCloneReviseRelOutput)
				.collect(Collectors.toMap(I3DXCloneReviseOutput::getSourcePid, Function.identity()));

		// Fetch all the source paths to reconstruct
		Map<String, PathWithSelect> sourcePathsContent = this.getPathsFromOwnersId(context, 
				boOutputsPerPid.keySet(), 
				relOutputsPerPid.keySet());

		// Index source paths per owner pid
		Map<String, List<PathWithSelect>> pathsPerOwnerPid = sourcePathsContent.values().stream()
				.collect(Collectors.groupingBy(path -> path.getSelectData(I3DXSelectable.OWNER.getSelectable() + PATH_SEPARATOR + I3DXSelectable.PID.getSelectable())));

		if (pathsPerOwnerPid.isEmpty()) {
			LOGGER.debug("I3DXCloneReviseEngine::createPaths: no paths found on source objects");
			return pathOutputs;
		}

		Map<String, ErrorObject> createdErrorObj = this.prefetchOutputContent(context);

		// Process the paths for each output object
		for (var entry : pathsPerOwnerPid.entrySet()) {
			String ownerPid = entry.getKey();
			I3DXCloneReviseOutput targetOwner = (boOutputsPerPid.containsKey(ownerPid)) ? boOutputsPerPid.get(ownerPid) : relOutputsPerPid.get(ownerPid);
			// Reconstruct the paths on output objects
			// 0. Compute the output paths to create based on inputs
			List<I3DXCloneRevisePathOutput> targetPaths = this.computeOutputPaths(targetOwner, entry.getValue(), createdErrorObj);
			// 1. Run external processing
			this.externalImplementation.preProcessOutputPaths(context, targetOwner, targetPaths);
			// 2. Copy the path on the target objects
			this.copyPaths(context, targetPaths, targetOwner);
			// 3. Run external processes
			this.externalImplementation.postProcessOutputPaths(context, targetOwner, targetPaths);

			pathOutputs.addAll(targetPaths);
		}
		LOGGER.debug("I3DXCloneReviseEngine::createPaths: nbOutputEntries = {}, nbOutputPaths = {}, duration = {}ms", 
				outputs.size(), 
				pathOutputs.size());
		return pathOutputs;
	}

	private void prepareContentForPostProcessing(Context context, Collection<I3DXCloneReviseBoOutput> outputs) throws MatrixException {
		Instant startTime = Instant.now();
		LOGGER.debug("I3DXCloneReviseEngine::prepareContentForPostProcessing: nbOutputObjects={}", outputs.size());

		Map<String, BusinessObjectWithSelect> postReviseContent = I3DXCloneReviseUtil.fetchBosContent(context,
				outputs.stream().map(I3DXCloneReviseOutput::getSourcePid).collect(Collectors.toSet()),
				this.postProcessSourceSelect());

		for (I3DXCloneReviseBoOutput output : outputs) {
			output.setSourceAndTargetObject(
					postReviseContent.get(output.getSourcePid()),
					this.inputHolder.loadObject(context, output.getTargetPid()));
		}

		LOGGER.debug("I3DXCloneReviseEngine::prepareContentForPostProcessing: nbOutputObjects={}, duration={}ms", 
				outputs.size(),
				Duration.between(startTime, Instant.now()).toMillis());
	}

	private void postProcessOutputObject(Context context, BusinessObjectWithSelect keepProps, BusinessObject cloneObject, I3DXCloneReviseInputOptions options) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputObject: sourceObject={}, targetObject={}, inputOptions={}", 
				keepProps.getObjectId(),
				cloneObject.getObjectId(), 
				options.toString());

		if (options.isKeepUpdateStamp() && !this.options.isCloneOperation()) {
			cloneObject.setUpdateStamp(context, keepProps.getSelectData(I3DXSelectable.UPDATE_STAMP.getSelectable()));
		}

		if (options.isKeepMaturity()) {
			cloneObject.current(context, keepProps.getSelectData(I3DXSelectable.CURRENT.getSelectable()));
		}

		if (options.isKeepReserved() && "true".equalsIgnoreCase(keepProps.getSelectData(I3DXSelectable.RESERVED.getSelectable()))) {
			final String command = "modify bus $1 reserve user $2";
			String reserver = keepProps.getSelectData(I3DXSelectable.RESERVED_BY.getSelectable());
			MQLCommand mqlCommand = new MQLCommand();
			mqlCommand.executeCommand(context, command, new String[] { cloneObject.getObjectId(context), reserver });
			String result = mqlCommand.getError();
			if (result.length() > 0) {
				throw new MatrixException("Error when cloning " + keepProps.getObjectId(context) + " ! Could not keep the lock on the new object!\n " + result);
			}
		}
	}

	private CloneParameters computeCloneParameters(Context context, I3DXCloneReviseBoInput input) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::computeCloneParameters: inputObject = {}", input.toString());
		// Retrieve input options
		I3DXCloneReviseInputOptions options = input.getOptions();
		CloneParameters parameters = new CloneParameters();

		parameters.setNewname(input.getTargetName());
		parameters.setNewrev(input.getTargetRevision());
		parameters.setNewvault(input.getTargetVault());
		parameters.setVersionId(input.getTargetVersionId());
		parameters.setMinorOrder(input.getTargetMinorOrder());
		parameters.setMajorOrder(input.getTargetMajorOrder());
		parameters.setAttributeList(input.getTargetAttributes());
		parameters.setCopyFiles(this.options.isCopyFileEnabled());
		// Always disable history and path copy
		parameters.setCopyHistory(false);
		parameters.setCopyPaths(false);

		parameters.setKeepLogicalId(options.isKeepLogicalId());
		if (options.isKeepOwner())
			parameters.setOwner(input.getObject().getOwner(context).getName());
		parameters.setKeepProject(options.isKeepProject());
		parameters.setKeepOrganization(options.isKeepOrganization());
		parameters.setKeepUpdatestamp(options.isKeepUpdateStamp());
		parameters.setKeepCEStamp(false);

		return parameters;
	}

	private ReviseParameters computeReviseParameters(Context context, I3DXCloneReviseBoInput input) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::computeReviseParameters: inputObject = {}", input.toString());
		// Retrieve input options
		I3DXCloneReviseInputOptions options = input.getOptions();
		ReviseParameters parameters = new ReviseParameters();

		parameters.setNewname(input.getTargetName());
		parameters.setNewrev(input.getTargetRevision());
		parameters.setNewvault(input.getTargetVault());

		parameters.setMinorRevision(this.options.isMinorRevision());
		parameters.setLinear(this.options.isLinearRevision());

		parameters.setAttributeList(input.getTargetAttributes());
		// Always disable path copy
		parameters.setCopyPaths(false);
		parameters.setInheritFiles(this.options.isCopyFileEnabled());

		if (options.isKeepOwner())
			parameters.setOwner(input.getObject().getOwner(context).getName());
		parameters.setKeepOrganization(options.isKeepOrganization());
		parameters.setKeepProject(options.isKeepProject());

		return parameters;
	}

	private ComposeeProperty computeComposeeProperty(I3DXCloneReviseBoInput input) {
		LOGGER.debug("I3DXCloneReviseEngine::computeComposeeProperty: inputObject = {}", input.toString());
		// Retrieve input options
		I3DXCloneReviseInputOptions options = input.getOptions();
		ComposeeProperty composeeProperty = new ComposeeProperty();

		// Specify how to assign the owner, project and organization
		if (options.isKeepOwner()) {
			composeeProperty.setOwnerFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
		}
		if (options.isKeepProject()) {
			composeeProperty.setProjectFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
		}
		if (options.isKeepOrganization()) {
			composeeProperty.setOrganizationFlag(ComposeeProperty.OwnershipRule.ORIGINAL);
		}

		return composeeProperty;
	}

	private List<I3DXCloneReviseOutput> parseCloneReviseOutput(Map<String, String> operationResult, I3DXCloneReviseBoInput input) {
		List<I3DXCloneReviseOutput> outputs = new ArrayList<>();
		LOGGER.debug("I3DXCloneReviseEngine::parseCloneReviseOutput: inputObject = {}, clone/revise result = {}",
				input.toString(),
				operationResult);
		// Splits relationship and bo from the clone/revise operation
		for (Entry<String, String> outputEntry : operationResult.entrySet()) {
			boolean isBoOutput = outputEntry.getKey().charAt(0) == 'B';
			if (isBoOutput) {
				String sourceBoPid = outputEntry.getKey().substring(1);
				String targetBoPid = outputEntry.getValue().substring(1);
				I3DXCloneReviseBoInput inputBo = sourceBoPid.equals(input.getPid()) ? input : null ;
				I3DXCloneReviseBoOutput output = new I3DXCloneReviseBoOutput(sourceBoPid, targetBoPid, input.getPid(), input.getOptions(), inputBo);
				
				outputs.add(output);
				this.inputHolder.registerOutput(output);
			} else {
				LOGGER.debug("I3DXCloneReviseEngine::parseCloneReviseOutput: compositional relationship = {} is ignored",
						outputEntry.getKey());
			}
		}		
		return outputs;
	} 

	private AttributeList computeOutputRelationshipAttributes(Context context, Relationship sourceRel, I3DXCloneReviseRelInput inputRel) throws MatrixException {
		// Prepare the attributes of the relationship
		AttributeList attributes = new AttributeList();
		AttributeList relAttributes = sourceRel.getAttributeValues(context, true);

		Map<String, Attribute> overwriteAttributes = inputRel.getTargetAttributes().getTypedList().stream()
				.collect(Collectors.toMap(attr -> attr.getAttributeType().getName(), Function.identity()));
		
		// Decide which attributes from the source rel to copy on target rel
		for (Attribute relAttribute : relAttributes.getTypedList()) {
			String attrName = relAttribute.getAttributeType().getName();

			if (overwriteAttributes.containsKey(attrName)) {
				// The user asked to overwrite this attribute, insert the new value
				// from inputs
				attributes.addElement(overwriteAttributes.get(attrName));
			} else {
				// The value of the attribute can be reset or copied
				Boolean resetAttrOnOperation = externalImplementation.isResetOnOperation(context, relAttribute, options);
				if (!resetAttrOnOperation) {
					attributes.addElement(relAttribute);
				} 
			}
		}
		return attributes;
	}

	private void postProcessOutputRelationship(Context context, RelationshipWithSelect keepProps, Relationship cloneObject, I3DXCloneReviseInputOptions options)
			throws MatrixException {
		boolean reserved = options.isKeepReserved();
		boolean updateStamp = options.isKeepUpdateStamp();
		LOGGER.debug("I3DXCloneReviseEngine::postProcessOutputRelationship: sourceRelationship={}, targetRelationship={}, updateStamp={}, reserved={}",
				keepProps.getName(),
				cloneObject.getName(),
				updateStamp,
				reserved);

		if (updateStamp) {
			cloneObject.setUpdateStamp(context, keepProps.getSelectData(I3DXSelectable.UPDATE_STAMP.getSelectable()));
		}
		if (reserved && "true".equalsIgnoreCase(keepProps.getSelectData(I3DXSelectable.RESERVED.getSelectable()))) {
			final String command = "modify connection $1 reserve user $2";
			String reserver = keepProps.getSelectData(I3DXSelectable.RESERVED_BY.getSelectable());
			MQLCommand mqlCommand = new MQLCommand();
			mqlCommand.executeCommand(context, command, new String[] { cloneObject.getName(), reserver });
			String result = mqlCommand.getError();
			if (result.length() > 0) {
				throw new MatrixException("Error when cloning " + keepProps.getName() + " ! Could not keep the lock on the new relationship!\n " + result);
			}
		}
	}

	private List<I3DXCloneRevisePathOutput> computeOutputPaths(I3DXCloneReviseOutput ownerOutput,
			List<PathWithSelect> sourcePaths,
			Map<String, ErrorObject> createdErrorObj) throws MatrixException {
		LOGGER.debug("I3DXCloneReviseEngine::computeOutputPaths: ownerOutput = {}, nbPaths = {}",
				ownerOutput,
				sourcePaths.size());
		
		List<I3DXCloneRevisePathOutput> targetPaths = new ArrayList<>();
		
		for(PathWithSelect sourcePath : sourcePaths) {
			String sourcePathId = sourcePath.getSelectData(I3DXSelectable.ID.getSelectable());
			String sourceType = sourcePath.getSelectData(I3DXSelectable.TYPE.getSelectable());

			StringList elementPid = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.PID.getSelectable());
			StringList elementLid = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.LID.getSelectable());
			StringList elementMid = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.MID.getSelectable());
			StringList elementType = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.TYPE.getSelectable());
			StringList elementOrder = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.ORDER.getSelectable());
			StringList kind = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.KIND.getSelectable());
			StringList elementRelevant = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.RELEVANT.getSelectable());
			StringList elementProxyStamp = sourcePath.getSelectDataList(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.PROXY_STAMP.getSelectable());
			
			int nbElements = elementOrder != null ? elementOrder.size() : 0;

			// Prepare the path input
			AttributeList pathAttr = this.getPathAttributes(sourcePath);
			I3DXCloneRevisePathOutput output = new I3DXCloneRevisePathOutput(sourcePathId, sourcePath, sourceType, ownerOutput.getSourcePid(), pathAttr);

			for (int i = 0; i < nbElements; i++) {
				int order = Integer.parseInt(elementOrder.get(i));
				// Element kind: 2 for a connection, 1 for an object
				int type = "connection".equals(kind.get(i)) ? 2 : 1;
				String elType = elementType.get(i);
				String pid = elementPid.get(i);
				String mid = elementMid.get(i);
				String lid = elementLid.get(i);

				String proxyStamp = elementProxyStamp.get(i);
				Boolean bRelevant = Boolean.parseBoolean(elementRelevant.get(i));

				LOGGER.debug("PathElement : path={}, order={}, pid={}", sourcePathId, order, elementPid.get(i));

				if (createdErrorObj.containsKey(pid)) {
					ErrorObject createdPid = createdErrorObj.get(pid);
					String pidValue = this.getValueFromErrorObjectWithSelect(createdPid, I3DXSelectable.PID.getSelectable());
					String midValue = this.getValueFromErrorObjectWithSelect(createdPid, I3DXSelectable.MID.getSelectable());
					String lidValue = this.getValueFromErrorObjectWithSelect(createdPid, I3DXSelectable.LID.getSelectable());

					output.addElement(new Path.Element(order, type, elType, pidValue, midValue, lidValue, proxyStamp, bRelevant), true);
				} else {
					output.addElement(new Path.Element(order, type, elType, pid, mid, lid, proxyStamp, bRelevant), false);
				}
			}
			targetPaths.add(output);
			LOGGER.debug("I3DXCloneReviseEngine::computeOutputPaths: ownerOutput = {}, targetPath = {}", ownerOutput, output.toString());
		}
		return targetPaths;
	}

	private BusinessInterfaceList getRelationshipInterfaces(RelationshipWithSelect sourceRel) {
		String interfaceNames = sourceRel.getSelectData(I3DXSelectable.INTERFACE.getSelectable());
		BusinessInterfaceList interfaces = new BusinessInterfaceList();
		if (interfaceNames != null && interfaceNames.length() > 0) {
			String[] interfaceList = interfaceNames.split("\u0007");
			for (String interfaceName : interfaceList) {
				interfaces.add(new BusinessInterface(interfaceName, new Vault("")));
			}
		}
		return interfaces;
	}

	private BusinessInterfaceList getPathInterfaces(PathWithSelect sourcePath) {
		String interfaceNames = sourcePath.getSelectData(I3DXSelectable.INTERFACE.getSelectable());
		BusinessInterfaceList interfaces = new BusinessInterfaceList();
		if (interfaceNames != null && interfaceNames.length() > 0) {
			String[] interfaceList = interfaceNames.split("\u0007");
			for (String interfaceName : interfaceList) {
				interfaces.add(new BusinessInterface(interfaceName, new Vault("")));
			}
		}
		return interfaces;
	}

	private AttributeList getPathAttributes(PathWithSelect sourcePath) {
		AttributeList attributes = new AttributeList();

		StringList attrNames = sourcePath.getSelectDataList(ATTRIBUTE_NAMES);
		StringList attrValues = sourcePath.getSelectDataList(ATTRIBUTE_VALUES);

		int nbAttributes = attrNames != null ? attrNames.size() : 0;

		for (int i = 0; i < nbAttributes; i++) {
			String attrName = attrNames.get(i);
			String attrValue = attrValues.get(i);
			attributes.addElement(new Attribute(new AttributeType(attrName), attrValue));
		}

		return attributes;
	}

	private Map<String, PathWithSelect> getPathsFromOwnersId(Context context, Collection<String> boOwnersPid, Collection<String> relOwnersPid) throws MatrixException {
		StringList pathIds = new StringList();
		// Fetch ids of paths owned by Bo
		I3DXCloneReviseUtil.fetchBosContent(context, boOwnersPid, preProcessPathOwnerSelect()).values().forEach(
				content -> {
					pathIds.addAll(content.getSelectDataList(OWNER_PATH_IDS));
				});
		// Fetch ids of paths owned by rels
		I3DXCloneReviseUtil.fetchRelsContent(context, relOwnersPid, preProcessPathOwnerSelect()).values()
				.forEach(content -> {
					pathIds.addAll(content.getSelectDataList(OWNER_PATH_IDS));
				});
		// Fetch detailed content of the paths
		return I3DXCloneReviseUtil.fetchPathsContent(context, pathIds, this.processPathSelect(), I3DXSelectable.ID.getSelectable());
	}

	private void copyPaths(Context context, List<I3DXCloneRevisePathOutput> targetPaths, I3DXCloneReviseOutput ownerOutput) throws MatrixException {
		for (I3DXCloneRevisePathOutput targetPath : targetPaths) {
			// Copy the path on the target objects
			BusinessInterfaceList interfaces = this.getPathInterfaces(targetPath.getSourceObject());
			String targetPathId = this.copyPath(context, targetPath.getPathType(), ownerOutput.getTargetObject(), targetPath.getPathElements(), targetPath.getTargetAttributes(), interfaces);
			targetPath.setTargetObject(targetPathId, new Path(targetPathId));
			this.inputHolder.registerOutput(targetPath);
		}
	}

	private String copyPath(Context context, String type, ErrorObject targetOwner, List<Element> elements, AttributeList attributes, BusinessInterfaceList interfaces)
			throws MatrixException {
		String targetPathId = "";
		Element[] targetElements = elements.toArray(new Element[elements.size()]);
		if (targetOwner instanceof BusinessObject) {
			targetPathId = ((BusinessObject) targetOwner).addPath(context, type, targetElements, attributes, interfaces);
		} else {
			targetPathId = ((Relationship) targetOwner).addPath(context, type, targetElements, attributes, interfaces);
		}
		return targetPathId;
	}

	private Map<String, ErrorObject> prefetchOutputContent(Context context) throws MatrixException {
		Map<String, BusinessObjectWithSelect> createdBoPid = I3DXCloneReviseUtil.fetchBosContent(context,
				this.inputHolder.getSourcePidToTargetBoPid().values(),
				this.preProcessPathSelect());
		Map<String, RelationshipWithSelect> createdRelPid = I3DXCloneReviseUtil.fetchRelsContent(context,
				this.inputHolder.getSourcePidToTargetRelPid().values(),
				this.preProcessPathSelect());

		Map<String, ErrorObject> createdErrorObj = new HashMap<>();
		this.inputHolder.getSourcePidToTargetBoPid().forEach((key, value) -> {
			createdErrorObj.put(key, createdBoPid.get(value));
		});
		this.inputHolder.getSourcePidToTargetRelPid().forEach((key, value) -> {
			createdErrorObj.put(key, createdRelPid.get(value));
		});

		return createdErrorObj;
	}

	private String getValueFromErrorObjectWithSelect(ErrorObject errorObject, String selectable) {
		if (errorObject instanceof BusinessObjectWithSelect) {
			return ((BusinessObjectWithSelect) errorObject).getSelectData(selectable);
		} else if(errorObject instanceof RelationshipWithSelect) {
			return ((RelationshipWithSelect) errorObject).getSelectData(selectable);
		} else {
			// No select data available on this object
			return null;
		}
	}

	private StringList postProcessSourceSelect() {
		StringList selects = new StringList();
		selects.add(I3DXSelectable.TYPE.getSelectable());
		selects.add(I3DXSelectable.PID.getSelectable());
		selects.add(I3DXSelectable.LID.getSelectable());
		selects.add(I3DXSelectable.MID.getSelectable());
		selects.add(I3DXSelectable.CURRENT.getSelectable());
		selects.add(I3DXSelectable.RESERVED.getSelectable());
		selects.add(I3DXSelectable.RESERVED_BY.getSelectable());

		selects.add(I3DXSelectable.UPDATE_STAMP.getSelectable());
		return selects;
	}

	private StringList rerouteRelationshipsSelects() {
		StringList selects = new StringList();
		selects.add(I3DXSelectable.TYPE.getSelectable());
		selects.add(I3DXSelectable.PID.getSelectable());
		selects.add(I3DXSelectable.MID.getSelectable());
		selects.add(I3DXSelectable.LID.getSelectable());
		selects.add(I3DXSelectable.OWNER.getSelectable());
		selects.add(I3DXSelectable.PROJECT.getSelectable());
		selects.add(I3DXSelectable.ORGANIZATION.getSelectable());
		selects.add(I3DXSelectable.RESERVED.getSelectable());
		selects.add(I3DXSelectable.RESERVED_BY.getSelectable());
		selects.add(I3DXSelectable.INTERFACE.getSelectable());
		selects.add(I3DXSelectable.UPDATE_STAMP.getSelectable());
		return selects;
	}

	private StringList processPathSelect() {
		StringList selects = new StringList();
		selects.add(I3DXSelectable.ID.getSelectable());
		selects.add(I3DXSelectable.TYPE.getSelectable());
		selects.add(I3DXSelectable.INTERFACE.getSelectable());

		selects.add(ATTRIBUTE_NAMES);
		selects.add(ATTRIBUTE_VALUES);

		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.PID.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.LID.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.MID.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.TYPE.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.ORDER.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.KIND.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.RELEVANT.getSelectable());
		selects.add(PATH_ELEMENT + PATH_SEPARATOR + I3DXSelectable.PROXY_STAMP.getSelectable());

		selects.add(I3DXSelectable.OWNER.getSelectable() + PATH_SEPARATOR + I3DXSelectable.PID.getSelectable());
		return selects;
	}

	private StringList preProcessPathOwnerSelect() {
		StringList sl = new StringList();
		sl.add(OWNER_PATH_IDS);
		return sl;
	}

	private StringList preProcessPathSelect() {
		StringList selects = new StringList();
		selects.add(I3DXSelectable.PID.getSelectable());
		selects.add(I3DXSelectable.LID.getSelectable());
		selects.add(I3DXSelectable.MID.getSelectable());
		return selects;
	}
}
