/*
 * Edits a line-based MASK text file for one entity type, keeping a working copy in STAGING and a
 * published copy in distrib. update and remove read the staging file row by row and write a
 * temporary staging file, inserting attribute blocks or prefixing rows as they go. They copy the
 * temporary file back over staging only when status is still 0. checkDone reads staging to find
 * which attributes still lack an ATTR row, deploy copies staging to distrib, and rollback copies
 * distrib back to staging unless deploy has already run on this instance. The type name, the name
 * style (VPM or M1) and the FUNC lists are fixed at construction from the attribute collection.
 */
package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeFile;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MaskFileManager implements IManager {

	//MASK file management constant parameter
	private static final String attributeBlockHeader = "//START : Attributes added by Team Attribute Customization feature";
	private static final String attributeBlockFooter = "//END   : Attributes added by Team Attribute Customization feature";
	/**
	 * The FUNC pair brackets a FUNC row that addLines writes when the entity has no section for a
	 * listed FUNC; the attribute pair above brackets each inserted ATTR or FATTR block.
	 */
	private static final  String funcBlockHeader = "//START : Function added by Team Attribute Customization feature";
	private static final String funcBlockFooter = "//END   : Function added by Team Attribute Customization feature";
	/**
	 * remove puts this in front of rows instead of deleting them; once prefixed, a row no longer
	 * starts with a token, so later scans pass over it.
	 */
	private static final String attributeRmFlag = "//REMOVED: ";


	static final String MASK_Token = "MASK";     //MASK (...)
	private static final String ENTITY_Token = "ENTITY"; //ENTITY ...
	private static final String ATTR_Token = "ATTR"; //ATTR ...
	private static final String FATTR_Token = "FATTR"; //FATTR ...
	private static final String VALUE_Token = "VALUE"; //VALUE ...
	private static final String FUNC_Token = "FUNC"; //FUNC ...

	//References to files
	private final boolean _useM1Names;
	private final String _type;					//type to modify
	private final AttributeCustomizeFile _maskFileStaging;	    //MASK file (to modify)
	private final AttributeCustomizeFile _maskFileStagingTmp;		            //tmp file (temporally used)
	private final AttributeCustomizeFile _maskFileDistrib;      //MASK file (copy)
	private final String[] _func_list;			//list of FUNC names
	/**
	 * Parallel to _func_list: the constructor rejects differing lengths, and entry i decides
	 * whether FATTR rows written for FUNC _func_list[i] get Y.
	 */
	private final boolean[] _modifiable_list;	//list of FUNC that can be modified

	/**
	 * Set by deploy, even when its copy fails, and checked by rollback, which then refuses to
	 * overwrite staging.
	 */
	private boolean isDeployed=false;

	//trace only; we never trigger an exception
	private static void debug(final String s) {
		_trace.traceText("MaskFileManager::"+s);
	}

	//Constructor
    public MaskFileManager(Context ctx, AttributeCollection attr_collection) throws AttributeCustomizeException, MatrixException
	{
		debug("MaskFileManager");

		// Both arguments are checked before any field is set; the branch below picks the type,
		// file label, package and FUNC lists by collection kind, and _useM1Names decides which
		// attribute name every later row uses.
		if( ctx==null || attr_collection == null)
		{
			debug("constructor - Context or AttributeCollection is null.");
			throw new AttributeCustomizeException("constructor - Context or AttributeCollection is null.");
		}

	    /*** retrieve from attr_collection the parts ***/
		String fileNameParts_fileLabel;
		String fileNameParts_packageName;
		String[] attr_collection_fUNCList;
		String[] attr_collection_fUNCModList;
		if( AttributeCollection.isVPMCollection(attr_collection) ){
			_useM1Names=false;
			_type=((AttributeCollection.VPMAttributeCollection)attr_collection).getVPMType();
			fileNameParts_fileLabel=attr_collection.getSolution();
			fileNameParts_packageName=((AttributeCollection.VPMAttributeCollection)attr_collection).getMetadata();
			attr_collection_fUNCList=((AttributeCollection.VPMAttributeCollection)attr_collection).getFUNCList();
			attr_collection_fUNCModList=((AttributeCollection.VPMAttributeCollection)attr_collection).getFUNCModList();
		} else if( AttributeCollection.isCBPCollection(attr_collection) ){
			_useM1Names=false;
			_type=((AttributeCollection.CBPAttributeCollection)attr_collection).getVPMType();
			fileNameParts_fileLabel=attr_collection.getSolution();
			fileNameParts_packageName=((AttributeCollection.CBPAttributeCollection)attr_collection).getMetadata();
			attr_collection_fUNCList=((AttributeCollection.CBPAttributeCollection)attr_collection).getFUNCList();
			attr_collection_fUNCModList=((AttributeCollection.CBPAttributeCollection)attr_collection).getFUNCModList();
		} else if( AttributeCollection.isPartCollection(attr_collection) ){
			_useM1Names=true;
			_type=((AttributeCollection.PartAttributeCollection)attr_collection).getM1Type();
			fileNameParts_fileLabel=attr_collection.getSolution();
			fileNameParts_packageName=attr_collection.getPackage();
			attr_collection_fUNCList=((AttributeCollection.PartAttributeCollection)attr_collection).getFUNCList();
			attr_collection_fUNCModList=((AttributeCollection.PartAttributeCollection)attr_collection).getFUNCModList();
		}
		else {
			// A collection of none of the three kinds is rejected here, so every final field is
			// assigned only on the paths above.
			throw new AttributeCustomizeException("ERROR - isNewTypingCollection");
		}

		//build fileNameParts
		String[] fileNameParts=null;
		fileNameParts = new String[]{fileNameParts_fileLabel, fileNameParts_packageName};

		//build _func_list
		_func_list=attr_collection_fUNCList;

		//build _modifiable_list
		_modifiable_list=getModifiableList(attr_collection_fUNCModList);
		if(_func_list.length!=_modifiable_list.length)
		{
			debug("MaskFileManager - _func_list/_modifiable_list lengths inconsistency.");
			throw new AttributeCustomizeException("constructor - _func_list/_modifiable_list lengths inconsistency..");
		}

	    /*** retrieve mask files ***/
		_maskFileStaging=new AttributeCustomizeFile(ctx,"STAGING", 27, fileNameParts);
		_maskFileStagingTmp=new AttributeCustomizeFile(ctx,"STAGING", 28, fileNameParts);
		_maskFileDistrib=new AttributeCustomizeFile(ctx,"distrib", 27, fileNameParts);
		if(_maskFileStaging==null || _maskFileStagingTmp==null || _maskFileDistrib==null)
		{
			debug("MaskFileManager - Some files were not retrieved.");
			throw new AttributeCustomizeException("constructor - Some files were not retrieved.");
		}

		return;
	}


	//construct _modifiable_list from _fUNCModList according to _func_list order
	private boolean[] getModifiableList(String[] _fUNCModList){
		//input
		if(_fUNCModList==null)
			return new boolean[0];

		boolean[] _modifiable_list=new boolean[_fUNCModList.length];
		// Only the exact string Y marks a FUNC as modifiable; null, lowercase y or any other text
		// gives false. Example: {Y, N, null} becomes {true, false, false}.
		for( int i=0; i<_func_list.length; i++){
			if(_fUNCModList[i]==null)
				_modifiable_list[i]=false;
				else if("Y".equals(_fUNCModList[i]))
				_modifiable_list[i]=true;
			else 
				_modifiable_list[i]=false;
		}

		return _modifiable_list;
	}



	/************************************************************************/
	/************************** IManager interface **************************/
	/************************************************************************/


	//IManager interface
	/*
	 * for MaskFileManager, attr.getDefaultValue()=="" means no default value:
	 *   "0.0" (Real), "0" (Integer), "FALSE" (Boolean) or "$" is written instead
	 * attr.getAuthorizedValues
	 *   if attr.getValuesList() is null or empty, attr_authorized_values="N"
	 */
	@Override
	public int update(AttributeProperties attr[])
	{
		debug("update");

		// A null list returns 0 without touching any file; an empty array still goes through the
		// rewrite, and each closed section then gets a header and footer with no rows between
		// them.
		if(attr==null)
		{
			debug("update - Modified attributes list is empty.");
			return 0;
		}

		int status=0;
		FileReader fileReader=null;
		BufferedReader br=null;
		FileWriter fileWriter=null;
		BufferedWriter bw=null;

		/*** create streams ***/
		try {
			// Reading staging and writing the temporary file at the same time lets the rewrite
			// stream; if the temporary file cannot be created, the reader opened just before is
			// closed and -1 is returned.
			fileReader=new FileReader(_maskFileStaging);
			br=new BufferedReader(fileReader);
			fileWriter=new FileWriter(_maskFileStagingTmp);
			bw=new BufferedWriter(fileWriter);

		} catch (FileNotFoundException e) {
			debug("update - Mask file in STAGING cannot be opened.");
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			debug("update - Tmp Mask file in STAGING cannot be written.");
			e.printStackTrace();
			if(fileReader!=null)
				try {
					fileReader.close();
				} catch (IOException e1) {
					debug("update - error");
				}
			return -1;
		}

		/*** init ***/
		String entity="";
		String func="";
		int func_index=-1;
		// Per index of _func_list, records whether a FATTR block was already placed inside an
		// existing FUNC section of _type, so the closing pass only creates groups that are still
		// absent.
		boolean[] func_attr_added=new boolean[_modifiable_list.length];
		for(int i=0;i<func_attr_added.length;i++){
			func_attr_added[i]=false;
		}

		/*** loop on mask file rows ***/
		try {
			String line="";
			while((line=br.readLine())!=null)
			{
				String trim=line.trim();
				// Blocks are inserted when the next ENTITY or FUNC row is read, before that row
				// itself is written, so they land at the end of the section being closed.
				if(trim.startsWith(ENTITY_Token+" ") || trim.startsWith(ENTITY_Token+"\t"))
				{
					//close the section of the previous entity if it is the one to modify
					if(_type.equals(entity)){
						// Closing an entity of _type: a pending FUNC section found in _func_list
						// gets its FATTR block, a FUNC not in the list gets nothing, and if no
						// FUNC was seen the ATTR block goes here; then each listed FUNC without a
						// block is appended as a new FUNC group.
						if((func_index=java.util.Arrays.asList(_func_list).indexOf(func))>=0 ){
							status+=addLines(FATTR_Token, attr, bw, func_index, false);
							func_attr_added[func_index]=true;
						}
						else if("".equals(func)){
							status+=addLines(ATTR_Token, attr, bw);
						}
						//add the FUNC groups that were not found in the entity
						for(int i=0;i<func_attr_added.length;i++){
							if(!func_attr_added[i]){
								status+=addLines(FATTR_Token, attr, bw, i, true);
							}
						}
					}

					//update entity name
					entity=trim.substring(ENTITY_Token.length()).trim();
					int index=entity.indexOf(' ');
					if(index>=0)
						entity=entity.substring(0, index);
					index=entity.indexOf('\t');
					if(index>=0)
						entity=entity.substring(0, index);
					index=entity.indexOf('/');
					if(index>=0)
						entity=entity.substring(0, index);

					//reset func
					func="";
				}

				// Example with _type T and _func_list {Create, Edit}: at FUNC Create inside ENTITY
				// T the ATTR block is written before that row; at the next ENTITY row the FATTR
				// block for Create is written, then a new FUNC Edit group with its own FATTR
				// block.
				if(trim.startsWith(FUNC_Token+" ") || trim.startsWith(FUNC_Token+"\t")){

					//close the previous section of the entity to modify
					if(_type.equals(entity) && func.equals(""))
						status+=addLines(ATTR_Token, attr, bw);
					else if(_type.equals(entity) && (func_index=java.util.Arrays.asList(_func_list).indexOf(func))>=0 ){
						status+=addLines(FATTR_Token, attr, bw, func_index, false);
						func_attr_added[func_index]=true;
					}

					//update func
					func=trim.substring(FUNC_Token.length()).trim();
					int index=func.indexOf(' ');
					if(index>=0)
						func=func.substring(0, index);
					index=func.indexOf('\t');
					if(index>=0)
						func=func.substring(0, index);
					index=func.indexOf('/');
					if(index>=0)
						func=func.substring(0, index);
				}

				// Checked after any insertion and before the current row is written, so a failed
				// block stops the copy; status sums addLines results and can go below -1.
				if(status<0)
					break;
				try {
					bw.write(line);
					bw.newLine();
				} catch (IOException e) {
					debug("update - Writing error in tmp mask file in STAGING.");
					e.printStackTrace();
					status=-1;
				}
			}
		} catch (IOException e) {
			debug("update - Writing error in mask file in STAGING (2).");
			e.printStackTrace();
			status=-1;
		}

		//if the section of the entity to modify was left open:
		if(_type.equals(entity) && status==0){
			if((func_index=java.util.Arrays.asList(_func_list).indexOf(func))>=0 ){
				status+=addLines(FATTR_Token, attr, bw, func_index, false);
				func_attr_added[func_index]=true;
			}
			else if("".equals(func)){
				status+=addLines(ATTR_Token, attr, bw);
			}
			for(int i=0;i<func_attr_added.length;i++){
				if(!func_attr_added[i]){
					status+=addLines(FATTR_Token, attr, bw, i, true);
				}
			}
		}

		/*** close streams ***/
		try
		{
			// Closing the writer flushes the buffered rows; the reader is closed in finally
			// whether or not that succeeds.
			bw.close();
		}
		catch (IOException e)
		{
			debug("update - Mask file in STAGING cannot be closed.");
			e.printStackTrace();
			status=-1;
		}
		finally{
			try
			{
				fileReader.close();
			}
			catch (IOException e)
			{
				debug("update - Mask file in cannot be closed.");
				e.printStackTrace();
				status=-1;
			}
		}

		/*** build mask file ***/
		if(status==0){
			//copy tmp (staging) into staging
			if(_maskFileStagingTmp.copyContentTo(_maskFileStaging)!=0){
				debug("update - Copy from tmp to staging mask file failed.");
				return -1;
			}
			//delete tmp (staging) file
			_maskFileStagingTmp.delete();
		}

		// A nonzero status skips the copy, so staging keeps its old rows and the temporary file
		// stays on disk; a failed copy also returns -1 without deleting it.
		return status;
	}



	/*** check done ***/
	//IManager interface
	/*
	 * returns the attributes whose ATTR row is not yet in the section of _type in the mask file
	 */
	@Override
	public AttributeProperties[] checkDone(AttributeProperties attr_set[]) {
		debug("checkDone");

		// A null set yields an empty result; if staging cannot be opened, the whole input set is
		// returned as still absent.
		if(attr_set==null)
			return new AttributeProperties[0];
		FileReader fileReader=null;
		BufferedReader br=null;

		//create reader
		try {
			fileReader=new FileReader(_maskFileStaging);
			br=new BufferedReader(fileReader);
		} catch (FileNotFoundException e) {
			debug("checkDone - Mask file in STAGING cannot be opened.");
			e.printStackTrace();
			return attr_set;
		}

		/*** init ***/
		boolean[] attr_set_done=new boolean[attr_set.length];          //true if the associated attribute was processed (i.e. it is already in the mask file)
		String[] _rowsToFind=new String[attr_set.length];  //list of rows to process (necessary and sufficient set of attributes to be processed)
		for( int i=0; i< attr_set_done.length; i++){
			attr_set_done[i]=false;
			String name=attr_set[i].getVPMName();
			if(_useM1Names)
				name=attr_set[i].getM1Name();

			// The trailing semicolon keeps apart names that share a prefix: for name Len the
			// pattern ATTR Len; does not match the row ATTR Length;N;N;0. Only a single space
			// between token and name is matched.
			_rowsToFind[i]="ATTR "  +name+";";
		}
		int remaining=attr_set.length;

		// Becomes 1 at an ENTITY row whose text ends with a space or tab plus _type, so ENTITY T
		// matches but ENTITY T/x does not, and goes back to 0 only at a FUNC row.
		int entity_expected=0;

		/*** loop on rows ***/
		try {
			String line="";
			while((line=br.readLine())!=null)
			{
				//if current entity is the expected one
				if(line.trim().startsWith(ENTITY_Token+" ") || line.trim().startsWith(ENTITY_Token+"\t"))
				{
					String name=line.trim();
					if (name.endsWith(" "+_type) || name.endsWith("\t"+_type))
						entity_expected=1;
				}

				if(line.trim().startsWith(FUNC_Token+" ") || line.trim().startsWith(FUNC_Token+"\t"))
				{
					entity_expected=0;
				}

				if( (line.trim().startsWith(ATTR_Token+" ") || line.trim().startsWith(ATTR_Token+"\t")) && entity_expected!=0){
					// For duplicate entries in attr_set, the break stops at the first entry whose
					// pattern matches, so a second entry with the same name is never marked and is
					// returned as absent.
					for(int i=0; i< attr_set_done.length; i++){ // for each attribute in attr_set
						if(line.trim().startsWith(_rowsToFind[i].trim())){ //if the current row corresponds to the current attribute
							// The break makes each line count for at most one attribute. If two
							// lines match the same attribute, remaining is decremented only once.
							if(!attr_set_done[i])
								remaining--;
							attr_set_done[i]=true; //then it was processed
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// A read error keeps the matches found so far and still closes the reader.
			debug("checkDone - error");
		}

		//close reader
		try
		{
			fileReader.close();
		}
		catch (IOException e)
		{
			debug("checkDone - Mask file in STAGING cannot be closed.");
			e.printStackTrace();
			return attr_set;
		}

		if(remaining<=0){
			debug("checkDone - all attributes are already processed");
			return new AttributeProperties[0];
		}

		/*** select rows missing from the mask file ***/
		AttributeProperties[] ret_attr_set=new AttributeProperties[remaining];
		for( int i=0, j=0; i< attr_set_done.length; i++){ //i loops on each attribute in attr_set, j later
			if(!attr_set_done[i]){ //if in attr_set is not processed
				ret_attr_set[j++]=attr_set[i];
			}
		}

		return ret_attr_set;
	}


	/*** deploy ***/
	//IManager interface
	@Override
	public int deploy() {
		debug("deploy");
		// The flag is set before the copy, so rollback refuses afterwards even if this copy
		// returned an error; the copy's result is returned as is.
		isDeployed=true;
		//copy staging into distrib
		return _maskFileStaging.copyContentTo(_maskFileDistrib);
	}


	/*** rollback ***/
	//IManager interface
	@Override
	public int rollback() {
		debug("rollback");
		// Returns 1 and leaves staging unchanged once deploy has run on this instance; otherwise
		// staging is overwritten with the distrib copy, dropping changes made by update and
		// remove.
		if( isDeployed ){
			debug("rollback - is already deployed");
			return 1;
		}
		//copy distrib into staging
		return _maskFileDistrib.copyContentTo(_maskFileStaging);
	}





	/************************************************************************/
	/************************** internal methods ****************************/
	/************************************************************************/

	/*** internal method for add lines to mask ***/
	private int addLines(String req, AttributeProperties[] attr_set, BufferedWriter bw){
		// Index -1 is never read here, because the FUNC and modifiable lists are only indexed for
		// FATTR rows and FUNC groups.
		return addLines(req, attr_set, bw, -1, false);
	}
	/**
	 * Writes one block for the whole attr_set and returns 0, or -1 if req is null or unknown or
	 * any write failed; it keeps writing after an error, so a block may be partial. For FATTR or
	 * isFUNCMissing, _func_list_index must be a valid index into _func_list.
	 */
	private int addLines(String req, AttributeProperties[] attr_set, BufferedWriter bw, int _func_list_index, boolean isFUNCMissing){
		//input
		if( req==null || attr_set==null || bw==null)
		{
			debug("addLines - One of the input is null.");
			return -1;
		}
		int status=0;

		/*** add FUNC when necessary ***/
		if( isFUNCMissing ){
			// When the entity has no section for this FUNC, a bracketed FUNC row is written first,
			// so the FATTR rows after it fall under that FUNC when update next reads the file.
			try {
				bw.newLine();
				bw.write(funcBlockHeader);
				bw.newLine();
				bw.write(FUNC_Token+" "+_func_list[_func_list_index]);
				bw.newLine();
				bw.write(funcBlockFooter);
				bw.newLine();
			} catch (IOException e) {
				debug("addLines - Unable to add FUNC group.");
				e.printStackTrace();
				status=-1;
			}
		}

		/*** add header to attribute block ***/
		try {
			// The blank line before the header and the two newlines after the footer leave an
			// empty line around each inserted block.
			bw.newLine();
			bw.write(attributeBlockHeader);
			bw.newLine();

		} catch (IOException e) {
			debug("addLines - Unable to add header line in mask file in STAGING.");
			e.printStackTrace();
			status=-1;
		}
		String row="";

		/*** create attribute lines ***/
		for(int i=0; i<attr_set.length; i++){

			String name=attr_set[i].getVPMName();
			if(_useM1Names)
				name=attr_set[i].getM1Name();

			if(ATTR_Token.equals(req)){
				//description attributes
				String buf_attr_name=name;
				row="";

				/*** default value ***/
				String buf_attr_default_value="";
				// Only the empty string means no default: then Real gets 0.0, Integer 0, Boolean
				// FALSE (type names compared ignoring case), and any other type $.
				if("".equals(attr_set[i].getDefaultValue())){ //no default value given
					if("Real".equalsIgnoreCase(attr_set[i].getAttributeType())){
						buf_attr_default_value="0.0";            //0.0 if "Real" type
					}else if("Integer".equalsIgnoreCase(attr_set[i].getAttributeType())){
						buf_attr_default_value="0";              //0 if "Integer" type
					}else if("Boolean".equalsIgnoreCase(attr_set[i].getAttributeType())){
						buf_attr_default_value="FALSE";          //FALSE if "Boolean" type
					}else{
						buf_attr_default_value="$";
					}
				}
				else{
					buf_attr_default_value=attr_set[i].getDefaultValue();
				}


				/*** values list ***/
				String buf_attr_allowed_values = attr_set[i].getAuthorizedValues()?"Y":"N";
				String[] _valuesList = attr_set[i].getValuesList();
				if(_valuesList==null ||_valuesList.length==0 ){
					buf_attr_allowed_values="N";
				}

				/*** mandatory ***/
				String mandatory = attr_set[i].getMandatory()?"Y":"N";

				/*** create ATTR group ***/
				row=ATTR_Token+" "+buf_attr_name+";"+mandatory+";"+buf_attr_allowed_values+";"+buf_attr_default_value;
				if(_valuesList!=null && _valuesList.length>0){
					for(String _valuesList_s : _valuesList)
						row+=System.getProperty("line.separator")+VALUE_Token+" "+_valuesList_s;
				}
			}else if(FATTR_Token.equals(req) && _modifiable_list!=null){
				// Read-only wins: such an attribute gets N even under a modifiable FUNC; otherwise
				// this FUNC's entry in _modifiable_list decides.
				if( attr_set[i].getReadOnly() )
					row=FATTR_Token+" "+name+";N"; //if attr.getReadOnly()==true => attribute is read-only
				else if(_modifiable_list[_func_list_index])
					row=FATTR_Token+" "+name+";Y"; //if(_modifiable_list[index]==true) => attribute is modifiable
				else
					row=FATTR_Token+" "+name+";N"; //if(_modifiable_list[index]==false) => attribute is not modifiable
			}
			else{
				debug("addLines - Unable to choose between ATTR and FATTR.");
				status=-1;
			}

			try {
				bw.write(row);
				bw.newLine();
			} catch (IOException e) {
				debug("addLines - Unable to add added attribute description in mask in STAGING.");
				e.printStackTrace();
				status=-1;
			}
		}

		/*** add footer to attribute block ***/
		try {
			bw.write(attributeBlockFooter);
			bw.newLine();
			bw.newLine();
		} catch (IOException e) {
			debug("addLines - Unable to add header line in mask file in STAGING.");
			e.printStackTrace();
			status=-1;
		}

		return status;
	}


	/*** remove ***/
	//IManager interface
	@Override
	public int remove(AttributeProperties[] attr_set){
		debug("remove");

		// A null set returns 0 with no file touched; otherwise the file is rewritten even when
		// nothing matches.
		if(attr_set==null)
		{
			debug("remove - Modified attributes list is empty.");
			return 0;
		}

		/*** init ***/
		int status=0;
		FileReader fileReader=null;
		BufferedReader br=null;
		FileWriter fileWriter=null;
		BufferedWriter bw=null;
		boolean attrRemoved=false;
		boolean entity_expected=false;

		/*** create streams ***/
		try {
			fileReader=new FileReader(_maskFileStaging);
			br=new BufferedReader(fileReader);
			fileWriter=new FileWriter(_maskFileStagingTmp);
			bw=new BufferedWriter(fileWriter);

		} catch (FileNotFoundException e) {
			debug("remove - Mask file in STAGING cannot be opened.");
			e.printStackTrace();
			return -1;
		}catch (IOException e) {
			debug("remove - Tmp Mask file in STAGING cannot be written.");
			e.printStackTrace();
			if(fileReader!=null)
				try {
					fileReader.close();
				} catch (IOException e1) {
					debug("remove - error");
				}
			return -1;
		}

		/*** loop on mask file rows ***/
		try {
			String line="";
			while((line=br.readLine())!=null)
			{
				String trim=line.trim();

				//check entity
				if(trim.startsWith(ENTITY_Token+" ") || trim.startsWith(ENTITY_Token+"\t"))
				{
					// A new ENTITY row ends any VALUE run of the previous entity. The name after
					// the token matches when it equals _type or continues with a space or tab, so
					// ENTITY T x matches T but ENTITY Tx does not.
					attrRemoved=false;
					String entity=trim.substring(ENTITY_Token.length()+1, trim.length()).trim();
					if(entity.equals(_type)||entity.startsWith(_type+" ")||entity.startsWith(_type+"\t"))
						entity_expected=true;
					else
						entity_expected=false;
				}

				//change attribute properties
				if( entity_expected )	{
					if(trim.startsWith(ATTR_Token+" ") || trim.startsWith(ATTR_Token+"\t"))
					{
						attrRemoved=false;
						// The name runs up to the first semicolon, so ATTR Weight;N;Y;0.0 gives
						// Weight; a row with no semicolon, or one whose text starts with it, keeps
						// the full text.
						String attrName=trim.substring(ATTR_Token.length()+1, trim.length()).trim();
						int index=attrName.indexOf(';');
						if(index>0)
							attrName=attrName.substring(0, index);

						for( AttributeProperties attr : attr_set){
							String name=attr.getVPMName();
							if(_useM1Names)
								name=attr.getM1Name();
							if(attrName.equals(name)){
								// The checks below still use trim, taken before the prefix, and on
								// later passes a prefixed row no longer starts with ATTR, so
								// update, checkDone and remove all pass over it. A name listed
								// twice in attr_set gets the prefix twice.
								line=attributeRmFlag+line;
								attrRemoved=true;
							}
						}
					}

					//prefix removed FATTR
					if(trim.startsWith(FATTR_Token+" ") || trim.startsWith(FATTR_Token+"\t"))
					{
						// FATTR rows with a matching name are prefixed too, but they do not start
						// a VALUE run, since attrRemoved stays false.
						attrRemoved=false;
						String attrName=trim.substring(FATTR_Token.length()+1, trim.length()).trim();
						int index=attrName.indexOf(';');
						if(index>0)
							attrName=attrName.substring(0, index);

						for( AttributeProperties attr : attr_set){
							String name=attr.getVPMName();
							if(_useM1Names)
								name=attr.getM1Name();
							if(attrName.equals(name)){
								line=attributeRmFlag+line;
							}
						}
					}

					if(trim.startsWith(FUNC_Token+" ") || trim.startsWith(FUNC_Token+"\t"))
					{
						attrRemoved=false;
					}

					//prefix VALUE rows of a removed ATTR
					if(attrRemoved && (trim.startsWith(VALUE_Token+" ") || trim.startsWith(VALUE_Token+"\t")) )
					{
						// VALUE rows get the prefix only while the last ATTR row of this entity
						// was removed; any ATTR, FATTR, FUNC or ENTITY row ends that run.
						line=attributeRmFlag+line;
					}
				}

				//write
				try {
					bw.write(line);
					bw.newLine();
				} catch (IOException e) {
					debug("remove - Writing error in tmp mask file in STAGING.");
					e.printStackTrace();
					status=-1;
				}
			}
		} catch (IOException e) {
			debug("remove - Writing error in mask file in STAGING (2).");
			e.printStackTrace();
			status=-1;
		}

		/*** close streams ***/
		try
		{
			// Same closing and copy-back as update, except that status here is only ever 0 or -1.
			bw.close();
		}
		catch (IOException e)
		{
			debug("remove - Mask file in STAGING cannot be closed.");
			e.printStackTrace();
			status=-1;
		}
		finally{
			try
			{
				fileReader.close();
			}
			catch (IOException e)
			{
				debug("remove - Mask file in cannot be closed.");
				e.printStackTrace();
				status=-1;
			}
		}

		/*** build mask file ***/
		if(status==0){
			//copy tmp (staging) into staging
			if(_maskFileStagingTmp.copyContentTo(_maskFileStaging)!=0){
				debug("remove - Copy from tmp to staging mask file failed.");
				return -1;
			}
			//delete tmp (staging) file
			_maskFileStagingTmp.delete();
		}

		return status;
	}

	/**
	 * Assigned in the static block below, which runs when the class is initialized, so debug can
	 * use it from the constructor onward.
	 */
	private static final ParameterizationTrace _trace;

    static {
        _trace = ParameterizationTrace.get("TeamAttributeCustomize");
    }
}
