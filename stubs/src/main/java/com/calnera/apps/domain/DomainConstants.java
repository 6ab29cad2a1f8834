// Stand-in for the apps framework's schema names: the type, relationship, attribute and select names the parts use.
package com.calnera.apps.domain;

import matrix.util.StringList;

public interface DomainConstants {
    String QUERY_WILDCARD = "*";
    StringList EMPTY_STRINGLIST = new StringList(0);

    String SELECT_ID = "id";
    String SELECT_NAME = "name";
    String SELECT_TYPE = "type";
    String SELECT_REVISION = "revision";
    String SELECT_DESCRIPTION = "description";
    String SELECT_ORIGINATED = "originated";
    String SELECT_MODIFIED = "modified";
    String SELECT_OWNER = "owner";

    String TYPE_PERSON = "Person";
    String TYPE_ORGANIZATION = "Organization";
    String TYPE_COMPANY = "Company";
    String TYPE_BUSINESS_UNIT = "Business Unit";
    String TYPE_DEPARTMENT = "Department";
    String TYPE_BUSINESS_ROLE = "Business Role";
    String TYPE_BUSINESS_SKILL = "Business Skill";
    String TYPE_SECURITYCONTEXT = "Security Context";
    String TYPE_IMAGE_HOLDER = "Image Holder";

    String POLICY_PERSON = "Person";
    String POLICY_ORGANIZATION = "Organization";
    String POLICY_IMAGE_HOLDER = "Image Holder";

    String RELATIONSHIP_EMPLOYEE = "Employee";
    String RELATIONSHIP_MEMBER = "Member";
    String RELATIONSHIP_ORGANIZATION_REPRESENTATIVE = "Organization Representative";
    String RELATIONSHIP_DIVISION = "Division";
    String RELATIONSHIP_COMPANY_DEPARTMENT = "Company Department";
    String RELATIONSHIP_SUBSIDIARY = "Subsidiary";
    String RELATIONSHIP_BUSINESS_UNIT_EMPLOYEE = "Business Unit Employee";

    String ATTRIBUTE_TITLE = "Title";
    String ATTRIBUTE_ORIGINATOR = "Originator";
    String ATTRIBUTE_DESCRIPTION = "Description";
    String ATTRIBUTE_ADDRESS = "Address";
    String ATTRIBUTE_WEB_SITE = "Web Site";
    String ATTRIBUTE_DUNS_NUMBER = "DUNS Number";
    String ATTRIBUTE_ORGANIZATION_ID = "Organization ID";
    String ATTRIBUTE_ORGANIZATION_NAME = "Organization Name";
    String ATTRIBUTE_ORGANIZATION_FAX_NUMBER = "Organization Fax Number";
    String ATTRIBUTE_ORGANIZATION_PHONE_NUMBER = "Organization Phone Number";
    String ATTRIBUTE_FIRST_NAME = "First Name";
    String ATTRIBUTE_MIDDLE_NAME = "Middle Name";
    String ATTRIBUTE_LAST_NAME = "Last Name";
    String ATTRIBUTE_FAX_NUMBER = "Fax Number";
    String ATTRIBUTE_HOME_PHONE_NUMBER = "Home Phone Number";
    String ATTRIBUTE_WORK_PHONE_NUMBER = "Work Phone Number";
    String ATTRIBUTE_PAGER_NUMBER = "Pager Number";
    String SELECT_ATTRIBUTE_TITLE = "attribute[" + ATTRIBUTE_TITLE + "]";

    String FORMAT_GENERIC = "generic";
    String FORMAT_MX_IMAGE = "mxImage";
    String FORMAT_MX_LARGE_IMAGE = "mxLarge Image";
    String FORMAT_MX_MEDIUM_IMAGE = "mxMedium Image";
    String FORMAT_MX_SMALL_IMAGE = "mxSmall Image";
    String FORMAT_MX_THUMBNAIL_IMAGE = "mxThumbnail Image";
}
