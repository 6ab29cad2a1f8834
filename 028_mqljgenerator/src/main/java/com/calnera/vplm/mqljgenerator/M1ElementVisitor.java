/*
 * Defines a visitor with one visit method per element class. By default each method passes the
 * element to the visit method of its parent class, ending at visit_M1Element, which does nothing.
 * Overriding one method therefore catches that class and every class chained below it whose own
 * method is not overridden. Each shown element's accept calls its own visit method, so the runtime
 * class chooses where the chain starts.
 */
package com.calnera.vplm.mqljgenerator;

/**
 * Super base class for all visitors used to walk trees of M1Element
 */
abstract class M1ElementVisitor
{
    /**
     * This is the empty root of every default chain, so an element that no override handles is
     * silently ignored.
     */
    void visit_M1Element(M1Element e) {}
    void visit_M1Object(M1Object obj) { visit_M1Element(obj); }
    void visit_M1AdminObject(M1AdminObject adminObject) { visit_M1Object(adminObject); }
    void visit_M1Application(M1Application application) { visit_M1AdminObject(application); }
    void visit_M1Attribute(M1Attribute attribute) { visit_M1AdminObject(attribute); }
    void visit_M1Entity(M1Entity entity) { visit_M1AdminObject(entity); }
    void visit_M1HierarchicalEntity(M1HierarchicalEntity entity) { visit_M1Entity(entity); }
    void visit_M1Interface(M1Interface intf) { visit_M1HierarchicalEntity(intf); }
    /**
     * Example: a type with no visit_M1Type override goes to visit_M1HierarchicalEntity, then
     * visit_M1Entity, visit_M1AdminObject, visit_M1Object and finally visit_M1Element.
     */
    void visit_M1Type(M1Type type) { visit_M1HierarchicalEntity(type); }
    void visit_M1Relationship(M1Relationship rel) { visit_M1HierarchicalEntity(rel); }
    void visit_M1Index(M1Index index) { visit_M1AdminObject(index); }
    void visit_M1UniqueKey(M1UniqueKey key) { visit_M1AdminObject(key); }
    void visit_M1AdminObjectWithSettings(M1AdminObjectWithSettings objWithSettings) { visit_M1AdminObject(objWithSettings); }
    void visit_M1Command(M1Command command) { visit_M1AdminObjectWithSettings(command); }
    void visit_M1Menu(M1Menu menu) { visit_M1AdminObjectWithSettings(menu); }
    void visit_M1Program(M1Program program) { visit_M1AdminObject(program); }
    void visit_M1Package(M1Package pkg) { visit_M1AdminObject(pkg); }
    void visit_M1Dimension(M1Dimension dimension) { visit_M1AdminObject(dimension); }
    /**
     * Business objects and data migrations skip visit_M1AdminObject and join the chain at
     * visit_M1Object.
     */
    void visit_M1BusObject(M1BusObject busObject) { visit_M1Object(busObject); }
    void visit_M1DataMigration(M1DataMigration migration) { visit_M1Object(migration); }
    void visit_M1AttributeConvertMigration(M1AttributeConvertMigration migration) { visit_M1DataMigration(migration); }
    void visit_M1AttributeMultivalMigration(M1AttributeMultivalMigration migration) { visit_M1DataMigration(migration); }
    void visit_M1ConnectionMigration(M1ConnectionMigration migration) { visit_M1DataMigration(migration); }
    void visit_M1PathType(M1PathType pathType) { visit_M1HierarchicalEntity(pathType); }
    void visit_M1FlatTableType(M1FlatTableType flatTable) { visit_M1AdminObject(flatTable); }
    /**
     * Columns, flat table indexes, properties, scope refs, settings, triggers, value ranges and
     * units go straight to visit_M1Element. Relationship ends pass through visit_M1ScopeRef first.
     */
    void visit_M1FlatTableColumn(M1FlatTableColumn column) { visit_M1Element(column); }
    void visit_M1FlatTableIndex(M1FlatTableIndex index) { visit_M1Element(index); }
    void visit_M1Property(M1Property property) { visit_M1Element(property); }
    void visit_M1ScopeRef(M1ScopeRef scope) { visit_M1Element(scope); }
    void visit_M1RelationshipEnd(M1RelationshipEnd end) { visit_M1ScopeRef(end); }
    void visit_M1Setting(M1Setting setting) { visit_M1Element(setting); }
    void visit_M1Trigger(M1Trigger trigger) { visit_M1Element(trigger); }
    void visit_M1ValueRange(M1ValueRange range) { visit_M1Element(range); }
    void visit_M1Unit(M1Unit unit) { visit_M1Element(unit); }
}
