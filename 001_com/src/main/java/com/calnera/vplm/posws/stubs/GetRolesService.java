package com.calnera.vplm.posws.stubs;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posws.interfaces.IGetRolesService;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The class defines the method to implement in a web service to return the
 * names of the security contexts of the connected person.
 */

public class GetRolesService extends BaseService implements IGetRolesService {

  // empty value
  private static final String EMPTY = "";
  // * character
  private static final String STAR = "*";

  /**
   * Constructor.
   * 
   * @param context
   *            The context
   */
  public GetRolesService() {
  }

  public GetRolesService(Context context) {
    super( context );
  }

  /**
   * Web service call: the security context names of the person of the service key.
   * In-process callers pass a typed null, getRoles((Object) null), to reach the method below.
   */
  public void getRoles(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
    ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
    String[] roles;
    try {
      // A context is built from the key only when none was given. Any failure, including the
      // lookup itself, becomes a client fault with code 1.
      if (_context == null)
        _context = TypeUtil.createContextFromPLMKey(plmKey, 0);
      roles = getRoles((Object) plmKey);
    } catch (Exception e) {
      throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
    }
    methodData.writeNextOutputParam(roles);
  }

  /**
   * Gets the names of the security contexts of the connected person
   * 
   * @param oid
   *            not used
   * @return A table containing the security context names, or { "ERROR" } if
   *         the admin role cannot be added on the context
   * @throws MatrixException
   */
  public String[] getRoles(Object oid) throws MatrixException {

    Object roleAdmin = null;
    Context adminContext = null;

    try {
      adminContext = TypeUtil.addRoleOnContext( getContextFromRequest(), 0 );
    } catch (Exception e) {
      // The failure is signalled by the single value "ERROR" rather than an exception, so callers
      // must test for it.
      return new String[] { "ERROR" };
    }

    try {
      // These are the contexts of the person behind the admin context, and only their names are
      // selected.
      MapList ctxs = SecurityContext.getSecurityContexts( adminContext, Person.getPerson(adminContext), STAR, new StringList("name") , EMPTY);
      // No contexts gives an empty array, not null.
      String[] array = new String[ctxs.size()];
      
      for (int i = 0; i<ctxs.size(); i++)
      {
        array[i] = (String)ctxs.get(i).get("name");
      }
      
      return array;
    } catch (FrameworkException e) {
      e.printStackTrace();
      throw new MatrixException(e);
    } finally {
      // This runs after the array is built and also on failure. An exception from disconnect
      // replaces the result.
      adminContext.disconnect();
    }
  }

}
