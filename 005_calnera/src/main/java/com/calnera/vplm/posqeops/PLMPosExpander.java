/*
 * Streams the links from persons or security contexts to the role, organization and project that
 * each security context carries into a PLM data set writer, building every record's identifier
 * from database object ids. expand walks the input list and, for each person or bare context,
 * opens one writer block and calls the role, organization and project writers in that order. The
 * person variants put the person and the person-to-context link at the head of each path.
 * Reference ids come from computeRefPIDfromMXID and ids linking two objects from
 * computeInstPIDfromMXIDs. The run ends with one global report, success or failure, followed by a
 * flush.
 */
package com.calnera.vplm.posqeops;

import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.jsystem.util.ExceptionUtils;
import com.calnera.plmql.cmd.ExpNode;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.vplm.posmodel.VPLMAdminUtil;
import com.calnera.vplm.posmodel.VPLMProject;
import com.calnera.vplm.posmodel.VPLMRole;
import com.calnera.vplm.posmodel.VPLMSecurityContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 *
 * Writes the role, organization and project paths of persons and security contexts
 * to a PLM data set writer.
 *
 **/

public class PLMPosExpander {

    /**
     * Prefix put before a role, organization, project or security context name to form the name
     * value written in each instance record, so an instance record holds InstanceOf_ followed by
     * that object's name.
     */
    static public final String instof = "InstanceOf_";


    /**
     * Only mxids is read. BusinessObjectWithSelect items are handled as persons,
     * VPLMSecurityContext items as bare contexts, and items of any other type are passed over
     * without output. Each handled item gets its own block, so all of a person's contexts land in
     * one block. Any exception thrown inside the loop stops the run and turns the report into a
     * failure. This includes the RuntimeException the path writers wrap around a MatrixException.
     * An IOException from the failure handling itself still reaches the caller.
     */
    static public void expand( Context context, PLMDataSetWriter writer, ArrayList mscontexts
            , ArrayList pmstates, ArrayList mxids, int type, ExpNode expNode) throws MatrixException, IOException {


        try{



            // Select list for the security context query. Only each context's name is selected,
            // and that is the one key read back from the result maps below.
            StringList strList = new StringList(1);
            strList.addElement("name");

            Iterator itrMxIds = mxids.iterator();
            while(itrMxIds.hasNext()){
                Object tmp = itrMxIds.next();
                // Persons arrive as BusinessObjectWithSelect rows, whose select data the person
                // path writers read for physicalid, logicalid and name.
                if(tmp instanceof BusinessObjectWithSelect)
                {
                    BusinessObjectWithSelect bows = (BusinessObjectWithSelect)tmp;

                    // The block is opened before any lookup so that all of the person's paths are
                    // written inside it, whatever their number. A person with no security contexts
                    // still yields an empty block.
                    writer.openBlockForWrite();

                    Person person = new Person(bows.getObjectId(context));
                    // The flag returned by openObject is kept and handed back to closeObject once
                    // every context has been written.
                    Boolean isPersonOpen = new Boolean(person.openObject(context));

                    // Fetches the person's security contexts with "*" as the name pattern. A null
                    // or empty result skips the inner loop entirely.
                    MapList secCtxNames = VPLMSecurityContext.getSecurityContexts(context, person, "*", strList, "");


                    if(null!=secCtxNames && secCtxNames.size()>0){
                        Iterator secCtxNamesItr = secCtxNames.iterator();
                        while(secCtxNamesItr.hasNext()){
                            Map tmp2 = (Map) secCtxNamesItr.next();
                            // Each result map is read only for its name, and the security context
                            // object is built from that name.
                            VPLMSecurityContext vSecCtx = new VPLMSecurityContext((String) tmp2.get("name"));
                            // A context that cannot be opened is skipped on its own, and the
                            // person's block stays open for the remaining contexts.
                            try {vSecCtx.open(context);}catch (MatrixException e){continue;}
                            // The role path goes first because it writes the attributes of the
                            // person, context instance and context reference records. The
                            // organization and project paths then repeat those three records with
                            // the tag only.
                            writeRolePath(context, writer, bows, vSecCtx, vSecCtx.getRole(context));
                            Organization organization = vSecCtx.getOrganization(context);
                            // The organization is opened around writeOrgPath, which reads its id
                            // and name, and is closed with the flag openObject returned.
                            Boolean isOrganizationOpen = new Boolean(organization.openObject(context));
                            writeOrgPath(context, writer, bows, vSecCtx, organization);
                            organization.closeObject(context, isOrganizationOpen.booleanValue());
                            writeProjectPath(context, writer, bows, vSecCtx, vSecCtx.getProject(context));
                            vSecCtx.close(context);
                        }
                    }
                    person.closeObject(context, isPersonOpen.booleanValue());

                    writer.closeBlock();
                } else if(tmp instanceof VPLMSecurityContext){

                    // A bare context has no person, so the shorter path writers are used and every
                    // path starts at the context reference.
                    VPLMSecurityContext vSecCtx = (VPLMSecurityContext)tmp;

                    writer.openBlockForWrite();



                    // Here continue skips the writes, but the block opened just above is closed
                    // first, so the next item opens its own block at the same level.
                    try {vSecCtx.open(context);}catch (MatrixException e){writer.closeBlock(); continue;}
                    // As in the person branch, the role path is the one that carries the context
                    // reference record's attributes.
                    writeRolePath(context, writer, vSecCtx, vSecCtx.getRole(context));
                    Organization organization = vSecCtx.getOrganization(context);
                    Boolean isOrganizationOpen = new Boolean(organization.openObject(context));
                    writeOrgPath(context, writer, vSecCtx, organization);
                    organization.closeObject(context, isOrganizationOpen.booleanValue());
                    writeProjectPath(context, writer, vSecCtx, vSecCtx.getProject(context));
                    vSecCtx.close(context);

                    writer.closeBlock();
                }

            }
            // Reached only when every item was handled without an exception. Contexts skipped
            // because they failed to open do not change this report.
            writer.openGlobalReport("Succeeded","Warning",null,null);
            writer.closeGlobalReport();
        }
        catch(Exception e)
        {
            // The stack trace goes to standard error while the writer receives only the message.
            // For a MatrixException wrapped by a path writer, that message is the full stack trace
            // text produced by ExceptionUtils.
            e.printStackTrace();
            // The block is closed before the global report is opened, matching the success path,
            // where every block is already closed when openGlobalReport runs.
            writer.closeBlock();
            writer.openGlobalReport("Failed","Limited","OperationError","PLMServerActionErrors");
            writer.writeDiagnostic(e.getMessage());
            writer.closeGlobalReport();
        }
        finally{
            // Flush runs on both success and failure, so whatever was written, including a partial
            // block, reaches the output.
            writer.flush();
        }
    }





    /**
     *   Pads each dot-separated part of the id to 8 characters with leading 'A' and concatenates them.
     */
    private static String computeRefPIDfromMXID(String mxid){
        // For "12.345.6789.0" the tokens become AAAAAA12, AAAAA345, AAAA6789 and AAAAAAA0, giving
        // a 32-character id. Tokens already 8 or more characters long are kept whole. Empty tokens
        // between adjacent dots are skipped by StringTokenizer. An id without dots comes back as
        // one padded token, and an empty id gives an empty string.
        StringBuffer pid = new StringBuffer();
        StringTokenizer tokenizer = new StringTokenizer(mxid, ".");
        while (tokenizer.hasMoreTokens()){
            // Padding goes in at the front, one 'A' per pass, until the token reaches 8
            // characters.
            StringBuffer tmp = new StringBuffer(tokenizer.nextToken());
            while(tmp.length()<8) tmp.insert(0,'A');
            pid.append(tmp);
        }
        return pid.toString();
    }

    /**
     *   For both ids, the first two padded parts go to the local pid and the others to the global pid;
     *   ids without dots are split at character 16. Returns { global pid, local pid }.
     */
    private static String[] computeInstPIDfromMXIDs(String globalId, String localId){
        // localId_pid collects the leading two tokens of each id and globalId_pid collects the
        // rest. Each id's share is appended in argument order, globalId's share before localId's.
        StringBuffer globalId_pid = new StringBuffer();
        StringBuffer localId_pid = new StringBuffer();
        int counter = 0;
        if(globalId.indexOf(".") >= 0){
            StringTokenizer tokenizer = new StringTokenizer(globalId, ".");
            while (tokenizer.hasMoreTokens()) {
                StringBuffer tmp = new StringBuffer(tokenizer.nextToken());
                while (tmp.length() < 8) tmp.insert(0, 'A');
                if (counter < 2)
                    localId_pid.append(tmp);
                else
                    globalId_pid.append(tmp);
                counter++;
            }
        }else{
            // Without dots the id must hold at least 32 characters, or substring throws
            // StringIndexOutOfBoundsException. Characters past the 32nd are dropped, and neither
            // half is padded.
            localId_pid.append(globalId.substring(0, 16));
            globalId_pid.append(globalId.substring(16, 32));
        }
        // The counter is reset so that localId's first two tokens also go to the local part;
        // otherwise every localId token would fall into the global part.
        counter = 0;
        if(localId.indexOf(".") >= 0){
            StringTokenizer tokenizer = new StringTokenizer(localId, ".");
            while (tokenizer.hasMoreTokens()){
                StringBuffer tmp = new StringBuffer(tokenizer.nextToken());
                while(tmp.length()<8) tmp.insert(0,'A');
                if (counter < 2)
                    localId_pid.append(tmp);
                else
                    globalId_pid.append(tmp);
                counter++;
            }
        }else{
            localId_pid.append(localId.substring(0,16));
            globalId_pid.append(localId.substring(16,32));
        }

        // Index 0 is the global part and index 1 the local part. Callers pass them to the PLMID
        // constructor as global, local, global.
        String[] toreturn = new String[2];
        toreturn[0]=globalId_pid.toString();
        toreturn[1]=localId_pid.toString();
        return toreturn;
    }



    /**
     * Writes one path of five records: person reference, person-to-context instance, context
     * reference, context-to-role instance and role reference. Each record is tagged with its PLMID
     * and given attribute values. Every instance id pairs two ids through computeInstPIDfromMXIDs,
     * with the first object as globalId. The person side uses its physicalid, and only the person
     * record takes logicalid as its second id.
     */
    private static void writeRolePath(Context context, PLMDataSetWriter writer
            , BusinessObjectWithSelect bows, VPLMSecurityContext vSecCtx, VPLMRole vRole) throws IOException, FrameworkException{

        try {

        // Person values are read from bows' select data rather than from a fresh query, so
        // physicalid, logicalid and name must already be present in that row.
        final String personphysicalid = bows.getSelectData("physicalid");
            /**
             *   build person ref plmid
             */
            PLMID persPlmid = new PLMID("PLMPosPerson/PLMPosPersonRef", personphysicalid, bows.getSelectData("logicalid"), personphysicalid);

            /**
             *   build vSecCtxInst plmid
             */
            String[] pids = computeInstPIDfromMXIDs(personphysicalid, VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
            // The person's physicalid is passed as globalId, so if it contains no dots it must be
            // at least 32 characters long.
            PLMID vSecCtxInstPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextInst", pids[0], pids[1], pids[0]);

            /**
             *   build vSecCtxRef plmid
             */
            String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
            // Reference ids use the same padded value for all three PLMID ids, while instance ids
            // put the local part only in the middle slot.
            PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


            /**
             *   build roleInst plmid
             */
            pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), VPLMAdminUtil.getObjectId(context, vRole.getName()));
            PLMID roleInstPlmid = new PLMID("PnORoleDS/PLMPosRoleInstCusto", pids[0], pids[1], pids[0]);


            /**
             *   build roleRef plmid
             */
            refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vRole.getName()));
            PLMID roleRefPlmid = new PLMID("PnORoleDS/PLMPosRoleRefCusto", refPID, refPID, refPID);

            // Records are written in path order between openPathForWrite and closePath. Each
            // record is its tag, then an attribute block whose values are written by position,
            // each inside its own openValueForWrite("") and closeValue pair.
            writer.openPathForWrite();

            writer.openRecordForWrite();

            writer.writePLMIDtag(persPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(persPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(bows.getSelectData("name"));writer.closeValue();
            writer.closeAttributes();


            writer.closeRecord();


            writer.openRecordForWrite();

            // The context instance record lists, in order, its own id, the context reference id,
            // the person id and the instof-prefixed context name.
            writer.writePLMIDtag(vSecCtxInstPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxInstPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(persPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(instof+vSecCtx.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();


            writer.openRecordForWrite();

            writer.writePLMIDtag(vSecCtxRefPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(vSecCtx.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();


            writer.openRecordForWrite();

            // Here the third value is the context reference rather than the person, and the name
            // value is instof followed by the role name.
            writer.writePLMIDtag(roleInstPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(roleInstPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(roleRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(instof+vRole.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();


            writer.openRecordForWrite();

            writer.writePLMIDtag(roleRefPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(roleRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(vRole.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();
            writer.closePath();




        } catch (MatrixException e) {
            // The MatrixException becomes an unchecked exception whose message is its stack trace
            // text. It therefore passes the throws clause and reaches the catch in expand.
            throw new RuntimeException(ExceptionUtils.getStackTrace(e));
        }










    }

    /**
     * Uses the same five-record shape as the role writer but ends in the organization instance and
     * reference. Their ids come from the organization's own getId instead of a name lookup through
     * VPLMAdminUtil, and expand opens the organization around this call.
     */
    private static void writeOrgPath(Context context, PLMDataSetWriter writer
        , BusinessObjectWithSelect bows, VPLMSecurityContext vSecCtx, Organization organization) throws IOException, FrameworkException{

            try {

        final String personphysicalid = bows.getSelectData("physicalid");
                /**
                 *   build person ref plmid
                 */
                PLMID persPlmid = new PLMID("PLMPosPerson/PLMPosPersonRef", personphysicalid, bows.getSelectData("logicalid"), personphysicalid);

                /**
                 *   build vSecCtxInst plmid
                 */
                String[] pids = computeInstPIDfromMXIDs(personphysicalid, VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
                PLMID vSecCtxInstPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextInst", pids[0], pids[1], pids[0]);

                /**
                 *   build vSecCtxRef plmid
                 */
                String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
                PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


                /**
                 *   build orgInst plmid
                 */
                pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), organization.getId());
                PLMID orgInstPlmid = new PLMID("PnOOrganizationDS/PLMPosOrganizationInstCusto", pids[0], pids[1], pids[0]);


                /**
                 *   build orgRef plmid
                 */
                refPID = computeRefPIDfromMXID(organization.getId());
                PLMID orgRefPlmid = new PLMID("PnOOrganizationDS/PLMPosOrganizationRefCusto", refPID, refPID, refPID);

                writer.openPathForWrite();

                writer.openRecordForWrite();

                // The person, context instance and context reference records carry only their tag
                // here. Their attribute values were already written by writeRolePath, which expand
                // calls first for the same context.
                writer.writePLMIDtag(persPlmid);

                writer.closeRecord();

                writer.openRecordForWrite();

                writer.writePLMIDtag(vSecCtxInstPlmid);

                writer.closeRecord();


                writer.openRecordForWrite();

                writer.writePLMIDtag(vSecCtxRefPlmid);

                writer.closeRecord();


                writer.openRecordForWrite();

                // The organization instance record lists its id, the organization reference, the
                // context reference and the instof-prefixed organization name.
                writer.writePLMIDtag(orgInstPlmid);
                writer.openAttributesForWrite();
                writer.openValueForWrite("");writer.writePLMID(orgInstPlmid);writer.closeValue();
                writer.openValueForWrite("");writer.writePLMID(orgRefPlmid);writer.closeValue();
                writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
                writer.openValueForWrite("");writer.write(instof+organization.getName());writer.closeValue();
                writer.closeAttributes();

                writer.closeRecord();


                writer.openRecordForWrite();

                writer.writePLMIDtag(orgRefPlmid);
                writer.openAttributesForWrite();
                writer.openValueForWrite("");writer.writePLMID(orgRefPlmid);writer.closeValue();
                writer.openValueForWrite("");writer.write(organization.getName());writer.closeValue();
                writer.closeAttributes();

                writer.closeRecord();

                writer.closePath();




            } catch (MatrixException e) {
                throw new RuntimeException(ExceptionUtils.getStackTrace(e));
            }



    }

    /**
     * Builds the same three-record head as the organization path and ends with the project
     * instance and reference. The project id is looked up from the project name through
     * VPLMAdminUtil.
     */
    private static void writeProjectPath(Context context, PLMDataSetWriter writer
        , BusinessObjectWithSelect bows, VPLMSecurityContext vSecCtx, VPLMProject vProj) throws IOException, FrameworkException{
        try {
            final String personphysicalid = bows.getSelectData("physicalid");
        /**
         *   build person ref plmid
         */
        PLMID persPlmid = new PLMID("PLMPosPerson/PLMPosPersonRef", personphysicalid, bows.getSelectData("logicalid"), personphysicalid);

        /**
         *   build vSecCtxInst plmid
         */
        String[] pids = computeInstPIDfromMXIDs(personphysicalid, VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
        PLMID vSecCtxInstPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextInst", pids[0], pids[1], pids[0]);

        /**
         *   build vSecCtxRef plmid
         */
        String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
        PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


        /**
         *   build projInst plmid
         */
        pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), VPLMAdminUtil.getObjectId(context, vProj.getName()));
        PLMID projInstPlmid = new PLMID("PnOProjectDS/PLMPosProjectInstCusto", pids[0], pids[1], pids[0]);


        /**
         *   build projRef plmid
         */
        refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vProj.getName()));
        PLMID projRefPlmid = new PLMID("PnOProjectDS/PLMPosProjectRefCusto", refPID, refPID, refPID);

        writer.openPathForWrite();

        writer.openRecordForWrite();

        // These are tag-only records again, relying on the attributes the role path already wrote
        // for this context.
        writer.writePLMIDtag(persPlmid);

        writer.closeRecord();

        writer.openRecordForWrite();

        writer.writePLMIDtag(vSecCtxInstPlmid);

        writer.closeRecord();


        writer.openRecordForWrite();

        writer.writePLMIDtag(vSecCtxRefPlmid);

        writer.closeRecord();


        writer.openRecordForWrite();

        // Project instance values follow the role and organization order: own id, project
        // reference, context reference, then the prefixed project name.
        writer.writePLMIDtag(projInstPlmid);
        writer.openAttributesForWrite();
        writer.openValueForWrite("");writer.writePLMID(projInstPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.writePLMID(projRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.write(instof+vProj.getName());writer.closeValue();
        writer.closeAttributes();

        writer.closeRecord();


        writer.openRecordForWrite();

        writer.writePLMIDtag(projRefPlmid);
        writer.openAttributesForWrite();
        writer.openValueForWrite("");writer.writePLMID(projRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.write(vProj.getName());writer.closeValue();
        writer.closeAttributes();

        writer.closeRecord();

        writer.closePath();


            } catch (MatrixException e) {
                // Wrapped as in the other path writers, so expand reports it as a failure with the
                // stack trace text as its diagnostic.
                throw new RuntimeException(ExceptionUtils.getStackTrace(e));
            }




    }



    /**
     * Three-record form used for a bare security context. It starts at the context reference, so
     * no person data is read and no person-to-context instance is written. The context reference
     * record gets its attributes here, and the organization and project paths of the same context
     * then repeat it by tag alone.
     */
    private static void writeRolePath(Context context, PLMDataSetWriter writer
            , VPLMSecurityContext vSecCtx, VPLMRole vRole) throws IOException, FrameworkException{

        try {


        /**
         *   build vSecCtxRef plmid
         */
        String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
        // The context's database id, looked up from its name, yields both this reference id and
        // the globalId half of the role instance id below.
        PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


        /**
         *   build roleInst plmid
         */
        String[] pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), VPLMAdminUtil.getObjectId(context, vRole.getName()));
        PLMID roleInstPlmid = new PLMID("PnORoleDS/PLMPosRoleInstCusto", pids[0], pids[1], pids[0]);


        /**
         *   build roleRef plmid
         */
        refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vRole.getName()));
        PLMID roleRefPlmid = new PLMID("PnORoleDS/PLMPosRoleRefCusto", refPID, refPID, refPID);

        writer.openPathForWrite();

        writer.openRecordForWrite();

        writer.writePLMIDtag(vSecCtxRefPlmid);
        writer.openAttributesForWrite();
        writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.write(vSecCtx.getName());writer.closeValue();
        writer.closeAttributes();

        writer.closeRecord();


        writer.openRecordForWrite();

        // The role instance values point at the role reference and the context reference, so they
        // match what the person variant writes for the same context and role.
        writer.writePLMIDtag(roleInstPlmid);
        writer.openAttributesForWrite();
        writer.openValueForWrite("");writer.writePLMID(roleInstPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.writePLMID(roleRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.write(instof+vRole.getName());writer.closeValue();
        writer.closeAttributes();

        writer.closeRecord();


        writer.openRecordForWrite();

        writer.writePLMIDtag(roleRefPlmid);
        writer.openAttributesForWrite();
        writer.openValueForWrite("");writer.writePLMID(roleRefPlmid);writer.closeValue();
        writer.openValueForWrite("");writer.write(vRole.getName());writer.closeValue();
        writer.closeAttributes();

        writer.closeRecord();
        writer.closePath();


            } catch (MatrixException e) {
                throw new RuntimeException(ExceptionUtils.getStackTrace(e));
            }




    }

    /**
     * Context-only organization path: a tag-only context reference record followed by the
     * organization instance and reference records, with ids taken from the organization's getId.
     */
    private static void writeOrgPath(Context context, PLMDataSetWriter writer
            , VPLMSecurityContext vSecCtx, Organization organization) throws IOException, FrameworkException{

        try {



            /**
             *   build vSecCtxRef plmid
             */
            String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
            PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


            /**
             *   build orgInst plmid
             */
            String[] pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), organization.getId());
            PLMID orgInstPlmid = new PLMID("PnOOrganizationDS/PLMPosOrganizationInstCusto", pids[0], pids[1], pids[0]);


            /**
             *   build orgRef plmid
             */
            refPID = computeRefPIDfromMXID(organization.getId());
            PLMID orgRefPlmid = new PLMID("PnOOrganizationDS/PLMPosOrganizationRefCusto", refPID, refPID, refPID);

            writer.openPathForWrite();

            writer.openRecordForWrite();

            // Tag only; this record's attributes come from the role path that expand writes first
            // for the same context.
            writer.writePLMIDtag(vSecCtxRefPlmid);

            writer.closeRecord();


            writer.openRecordForWrite();

            writer.writePLMIDtag(orgInstPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(orgInstPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(orgRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(instof+organization.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();


            writer.openRecordForWrite();

            writer.writePLMIDtag(orgRefPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(orgRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(organization.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();
            writer.closePath();




        } catch (MatrixException e) {
            throw new RuntimeException(ExceptionUtils.getStackTrace(e));
        }



    }

    /**
     * Context-only project path, built like the organization one but with the project id looked up
     * by name. The last record holds the bare project name and the instance record holds the
     * prefixed one.
     */
    private static void writeProjectPath(Context context, PLMDataSetWriter writer
            , VPLMSecurityContext vSecCtx, VPLMProject vProj) throws IOException, FrameworkException{
        try {


            /**
             *   build vSecCtxRef plmid
             */
            String refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()));
            PLMID vSecCtxRefPlmid = new PLMID("PLMPosContext/PLMPosWorkingContextRef", refPID, refPID, refPID);


            /**
             *   build projInst plmid
             */
            String[] pids = computeInstPIDfromMXIDs(VPLMAdminUtil.getObjectId(context, vSecCtx.getName()), VPLMAdminUtil.getObjectId(context, vProj.getName()));
            PLMID projInstPlmid = new PLMID("PnOProjectDS/PLMPosProjectInstCusto", pids[0], pids[1], pids[0]);


            /**
             *   build projRef plmid
             */
            refPID = computeRefPIDfromMXID(VPLMAdminUtil.getObjectId(context, vProj.getName()));
            PLMID projRefPlmid = new PLMID("PnOProjectDS/PLMPosProjectRefCusto", refPID, refPID, refPID);

            writer.openPathForWrite();

            writer.openRecordForWrite();

            writer.writePLMIDtag(vSecCtxRefPlmid);

            writer.closeRecord();


            writer.openRecordForWrite();

            writer.writePLMIDtag(projInstPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(projInstPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(projRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.writePLMID(vSecCtxRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(instof+vProj.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();


            writer.openRecordForWrite();

            // The project reference record closes the path, giving the bare project name as its
            // only value after its own id.
            writer.writePLMIDtag(projRefPlmid);
            writer.openAttributesForWrite();
            writer.openValueForWrite("");writer.writePLMID(projRefPlmid);writer.closeValue();
            writer.openValueForWrite("");writer.write(vProj.getName());writer.closeValue();
            writer.closeAttributes();

            writer.closeRecord();
            writer.closePath();


        } catch (MatrixException e) {
            // Uses the same unchecked wrapping as the other writers, so a lookup failure here ends
            // the whole expansion in the failure report.
            throw new RuntimeException(ExceptionUtils.getStackTrace(e));
        }


    }


}
