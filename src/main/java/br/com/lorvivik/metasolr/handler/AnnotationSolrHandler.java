/*
 * Maps annotated Java beans to Solr documents and back by reflection. For each class it builds a
 * list of Metamodel entries for fields carrying SolrField, walking up through superclasses, and
 * caches it; createInputDocument, createBean and createQuery iterate this list and read or write
 * properties through commons-beanutils using the Java field name. The SolrFieldType of each field
 * selects how it is written: as one field, flattened from a nested bean, as a multi-valued list,
 * or as prefix-plus-key fields from a map. Unique-key lookups use a second, static cache holding
 * the Solr name and property name of the first field annotated with both SolrUniqueKey and
 * SolrField.
 */
package br.com.lorvivik.metasolr.handler;

import br.com.lorvivik.metasolr.annotation.SolrField;
import br.com.lorvivik.metasolr.annotation.SolrUniqueKey;
import br.com.lorvivik.metasolr.enums.SolrFieldType;
import br.com.lorvivik.metasolr.exception.SolrHandlerException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

public class AnnotationSolrHandler implements SolrHandler {

    private static final Log log = LogFactory.getLog(AnnotationSolrHandler.class);

    private static final String MORE_THAN_ONE_UNIQUE_KEY = "More than one property mapped as unique key.";

    /**
     * Static, so shared by every handler instance; each value is a two-element list [solr field
     * name, bean property name]. Classes without a qualifying field get no entry, so they are
     * scanned again on each call.
     */
    private static Map<Class<?>, List<String>> uniqueKeysCache =
            new ConcurrentHashMap<Class<?>, List<String>>();

    /**
     * Per-instance cache keyed by the class passed to makeClassMetamodel; each list holds only
     * fields with a SolrField annotation, own class first, then superclasses.
     */
    protected Map<Class<?>, List<Metamodel>> classFields = new ConcurrentHashMap<Class<?>, List<Metamodel>>();

    /**
     * Reflection snapshot of one declared field. type and fieldName stay null when the field has
     * no SolrField annotation; makeClassMetamodel discards such entries, so every cached entry has
     * both set.
     */
    public class Metamodel {

        public Field field;
        public String fieldName;
        public SolrField annotation;
        public SolrUniqueKey uniqueKeyAnnotation;
        public SolrFieldType type;
        public boolean uniqueKey;

        public Metamodel(final Field field) {
            this.field = field;
            annotation = field.getAnnotation(SolrField.class);
            uniqueKeyAnnotation = field.getAnnotation(SolrUniqueKey.class);
            uniqueKey = uniqueKeyAnnotation != null;
            if (annotation != null) {
                type = annotation.type();
                fieldName = determineFieldName(field, annotation);
            }
        }

        /**
         * A null or whitespace-only name falls back to the Java field name, e.g. name "" on a
         * field title gives "title", while a non-blank name such as "book_title" is used as
         * written, untrimmed.
         */
        private String determineFieldName(final Field beanProperty, final SolrField solrField) {
            String solrFieldName = null;
            if (solrField.name() == null || "".equals(solrField.name().trim())) {
                solrFieldName = beanProperty.getName();
            } else {
                solrFieldName = solrField.name();
            }
            return solrFieldName;
        }

    }

    /**
     * The cache check and the put are separate steps, so two threads can build a list for the same
     * class at once; the later put wins.
     */
    protected List<Metamodel> makeClassMetamodel(final Class<?> clazz) {

        if (classFields.get(clazz) != null) {
            log.trace("Returning metamodel from cache for class: " + clazz.getCanonicalName());
            return classFields.get(clazz);
        } else {
            log.debug("Creating metamodel from class:" + clazz.getCanonicalName());
        }

        final List<Metamodel> ret = new ArrayList<Metamodel>();

        boolean gotUniqueKey = false;

        Class<?> inspectedClass = clazz;

        // Stops at Object, so its fields are never inspected; subclass fields are added before
        // superclass fields, which fixes the order every conversion iterates in.
        while (inspectedClass != Object.class) {
            for (final Field f : inspectedClass.getDeclaredFields()) {
                log.trace(inspectedClass.getName() + " -- Adding field : " + f.getName() + " to metamodel");
                final Metamodel mm = new Metamodel(f);
                if (mm.annotation != null) {

                    // A second unique-key field only triggers a warning; it is still added below
                    // and converted like any other field.
                    if (gotUniqueKey && mm.uniqueKey) {
                        log.warn(MORE_THAN_ONE_UNIQUE_KEY + " Class: " + inspectedClass.getCanonicalName() + " property " + f.getName());
                    } else {
                        gotUniqueKey = gotUniqueKey || mm.uniqueKey;
                    }

                    ret.add(mm);
                }
            }

            inspectedClass = inspectedClass.getSuperclass();

        }

        classFields.put(clazz, ret);
        return ret;

    }

    /**
     * Flattens the bean into one document. Null properties are skipped. Any exception is thrown
     * as SolrHandlerException.
     */
    @Override
    public SolrInputDocument createInputDocument(final Object bean) {
        log.debug("Creating SolrInputDocument for bean :" + bean);
        final SolrInputDocument doc = new SolrInputDocument();
        SolrInputDocument subDoc = new SolrInputDocument();

        try {
            // Skipping nulls first means the NESTED, INDEXED and MAPPED branches never receive a
            // null value.
            for (final Metamodel mm : makeClassMetamodel(bean.getClass())) {

                // Reads through the getter named after the Java field, not the Solr name; a field
                // without a readable property makes beanutils throw, which surfaces as
                // SolrHandlerException.
                final Object fieldValue = PropertyUtils.getSimpleProperty(bean, mm.field.getName());
                if (fieldValue == null) {
                    continue;
                }
                if (mm.type == SolrFieldType.SIMPLE) {
                    addFieldToDocument(doc, mm, fieldValue);

                } else if (mm.type == SolrFieldType.NESTED) {
                    // Recurses with the nested bean's own metamodel and copies its fields into
                    // this document under their own Solr names, e.g. a nested bean with a city
                    // field adds city at top level; no prefix separates nested names from the
                    // parent's.
                    subDoc = createInputDocument(fieldValue);
                    attachDocument(doc, subDoc);

                } else if (mm.type == SolrFieldType.INDEXED) {
                    // A value that is not a List fails the cast and becomes a
                    // SolrHandlerException; an empty list adds nothing, so the field is absent
                    // rather than empty.
                    final List indexed = (List) fieldValue;
                    if (indexed != null && indexed.size() > 0) {
                        addFieldToDocument(doc, mm, fieldValue);
                    }

                } else if (mm.type == SolrFieldType.MAPPED) {
                    // Each entry becomes its own field named prefix plus key, e.g. fieldName
                    // "attr_" with entry color=red adds attr_color=red; keys must be Strings or
                    // the cast fails.
                    final Map mapped = (Map) fieldValue;
                    Iterator<?> mIterator = mapped.keySet().iterator();
                    while (mIterator.hasNext()) {
                        final String mapKey = (String) mIterator.next();
                        doc.addField(mm.fieldName + mapKey, mapped.get(mapKey));
                    }
                }
            }
        } catch (final Exception e) {
            throw new SolrHandlerException(e);
        }
        return doc;
    }

    private void addFieldToDocument(final SolrInputDocument doc, final Metamodel mm, final Object fieldValue) {
        doc.addField(mm.fieldName, fieldValue);
    }

    /**
     * Copies every field of the flattened sub-document into the parent, passing each field's value
     * collection to addField.
     */
    private void attachDocument(final SolrInputDocument doc, final SolrInputDocument subDoc) {
        Iterator<String> it = subDoc.getFieldNames().iterator();
        while(it.hasNext()){
            final String fName = it.next();
            doc.addField(fName, subDoc.getFieldValues(fName));
        }
    }

    @Override
    public Object createBean(final SolrDocument doc, final Class<?> beanClass) {
        // Recursion off means an absent simple field is just left unset on the top-level bean.
        return createBean(doc,beanClass,0,false);
    }

    /**
     * Needs a public no-argument constructor. Any failure is thrown as SolrHandlerException.
     */
    private Object createBean(final SolrDocument doc, final Class beanClass,final int index, final boolean recursion){
        Object bean = null;
        try {
            // Class.newInstance needs an accessible no-argument constructor; each mapped field is
            // then set from the document in metamodel order.
            bean = beanClass.newInstance();
            for (final Metamodel mm : makeClassMetamodel(beanClass)) {

                if (mm.type == SolrFieldType.SIMPLE) {
                    final Object fieldValue = doc.getFieldValue(mm.fieldName);
                    // A multi-valued Solr field arrives as an ArrayList and is set as is, so the
                    // property must accept a List.
                    if (fieldValue != null && fieldValue.getClass() == ArrayList.class) {
                        PropertyUtils.setProperty(bean, mm.field.getName(), fieldValue);
                    } else if (fieldValue != null) {
                        try {
                            PropertyUtils.setProperty(bean, mm.field.getName(), fieldValue);
                        } catch (IllegalArgumentException e) {
                            // When the setter rejects the value's type, its string form is tried
                            // instead, e.g. a Long 42 into a String property becomes "42"; any
                            // other failure ends the conversion.
                            PropertyUtils.setProperty(bean, mm.field.getName(), fieldValue.toString());
                        }
                    } else {
                        if(recursion)
                            return null;
                    }

                } else if (mm.type == SolrFieldType.NESTED) {

                        // Reads the nested bean from the same flat document, matching how
                        // createInputDocument flattened it; with recursion on, a nested bean with
                        // an absent field comes back null.
                        final Object nestedBean = createBean(doc, mm.field.getType(), 0, true);
                        PropertyUtils.setProperty(bean, mm.field.getName(), nestedBean);

                } else if (mm.type == SolrFieldType.INDEXED) {

                    // Sets the document's value collection, or null when the field is absent.
                    PropertyUtils.setSimpleProperty(bean, mm.field.getName(), doc.getFieldValues(mm.fieldName));

                } else if(mm.type == SolrFieldType.MAPPED) {
                    // Rebuilds the map from every document field whose name starts with this
                    // field's Solr name, then hands it to the bean's Map setter; both steps log
                    // failures instead of throwing.
                    final Map map = getFieldValuesFromMapped(mm.fieldName,doc);
                    putFieldValuesMappedInBean(bean,mm,map);
                }
            }

        } catch (final Exception e) {
                throw new SolrHandlerException(e);
        }

        return bean;

    }

    /**
     * Collects every document field whose name starts with the prefix. The key is the rest of the
     * name.
     */
    private Map getFieldValuesFromMapped(String partialFieldName, SolrDocument doc) {
        final Map map = new HashMap();

        try {

            final Collection<String> fieldNames = doc.getFieldNames();
            for (final String fieldName : fieldNames) {
                if (fieldName == null || !fieldName.startsWith(partialFieldName)) {
                    continue;
                }

                final Object value = doc.getFieldValue(fieldName);
                // With prefix "attr_", field attr_color yields key color and a field named exactly
                // attr_ yields the empty key; any other field sharing the prefix is collected too.
                map.put(fieldName.substring(partialFieldName.length()), value);
            }

        } catch (final Exception exc) {
            // On failure the map built so far is still returned.
            log.error("Failure occurred when trying to convert Dynamic Field [" + partialFieldName + "]", exc);
        }
        log.debug("Map Dynamic Field:[" + map + "]");
        return map;
    }

    private void putFieldValuesMappedInBean(Object bean, Metamodel mm, Map map) {
        final String name = mm.field.getName();
        try {
            // Capitalizes the first letter, e.g. field attributes gives setAttributes; getMethod
            // finds only a public method whose single parameter is declared exactly as Map.
            final String methodName = "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
            final Method method = bean.getClass().getMethod(methodName, Map.class);
            method.invoke(bean, map);
            log.debug("Dynamic Field [" + name + "] set with success");

        } catch (final Exception exc) {
            // Any failure, including a missing setter, is logged and leaves the property at its
            // constructor value.
            log.error("Failure occurred when trying to convert Dynamic Field [" + name + "]", exc);
        }
    }

    /**
     * Looks at the bean's own class, then its superclasses. The property read is the one named
     * after the Java field. Returns null when no field carries both annotations.
     */
    @Override
        public String getId(final Object bean){
            for(Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass())
            for(final Field field:c.getDeclaredFields()){
                final SolrUniqueKey solrUniqueKeyAnnotation = field.getAnnotation(SolrUniqueKey.class);
                final SolrField solrFieldAnnotation = field.getAnnotation(SolrField.class);

                if(solrUniqueKeyAnnotation != null && solrFieldAnnotation != null) {
                    try {
                        final Object value = PropertyUtils.getSimpleProperty(bean, field.getName());
                        // A null value throws here at toString, so the exception is printed and
                        // the search moves on to later fields.
                        return value.toString();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            return null;

        }



        /**
         * Joins required name:value clauses for non-null properties, with the Solr field name and
         * the value escaped, for example "+id:5 +title:War\ and\ Peace". The trailing space is
         * cut off.
         */
        @Override
        public String createQuery(final Object bean){
                final StringBuilder query = new StringBuilder();

                for(final Metamodel mm:makeClassMetamodel(bean.getClass())) {
                    try {

                        // Checked reflection errors become SolrHandlerException, while a
                        // NullPointerException only skips this field.
                        final Object value = PropertyUtils.getSimpleProperty(bean, mm.field.getName());
                        if (value != null) {
                            query.append("+").append(mm.fieldName).append(":")
                                    .append(ClientUtils.escapeQueryChars(value.toString())).append(" ");
                        }
                    } catch (final IllegalAccessException e) {
                        throw new SolrHandlerException(e);
                    } catch (final InvocationTargetException e) {
                        throw new SolrHandlerException(e);
                    } catch (final NoSuchMethodException e) {
                        throw new SolrHandlerException(e);
                    } catch (final NullPointerException e) {
                    }
                }

                // An empty builder returns "" directly, since substring(0, -1) would throw.
                return query.length() == 0 ? "" : query.substring(0, query.length() - 1);
        }



        @Override
        public String getIdName(final Object bean){

                // Fills the static cache on first use for this class; index 0 of the cached pair
                // is the Solr field name.
                if (uniqueKeysCache.get(bean.getClass()) == null) {
                        updateUniqueKeysCache(bean);
                }
                final List<String> uniqueKey = uniqueKeysCache.get(bean.getClass());
                return uniqueKey == null ? null : uniqueKey.get(0);

        }


        // Caches [solr field name, bean property name] of the first field annotated as unique key
        private void updateUniqueKeysCache(final Object bean){

                // Stores nothing when no field qualifies, so callers see a null cache entry and
                // return null.
                final List uniqueKeyList = new ArrayList();

            // The isEmpty condition ends the class walk once a pair is stored; the break only
            // leaves the field loop of the current class.
            for(Class<?> c = bean.getClass(); c != Object.class && uniqueKeyList.isEmpty(); c = c.getSuperclass())
            for(final Field field:c.getDeclaredFields()){
                final SolrUniqueKey solrUniqueKeyAnnotation = field.getAnnotation(SolrUniqueKey.class);
                final SolrField solrFieldAnnotation = field.getAnnotation(SolrField.class);

                if(solrUniqueKeyAnnotation != null && solrFieldAnnotation != null) {
                    final String solrUniqueKeyName;

                    // Only an exactly empty name falls back here, without trimming: name "" on
                    // field isbn stores [isbn, isbn], name "id" stores [id, isbn].
                    if(!"".equals(solrFieldAnnotation.name())) {
                        solrUniqueKeyName = solrFieldAnnotation.name();
                    } else {
                        solrUniqueKeyName = field.getName();
                    }
                   uniqueKeyList.add(solrUniqueKeyName);
                   uniqueKeyList.add(field.getName());
                   uniqueKeysCache.put(bean.getClass(), uniqueKeyList);
                   // Only the first qualifying field, own class first, is cached.
                   break;
                }
            }
        }

        @Override
        public Object getIdValue(final Object bean){
                 if (uniqueKeysCache.get(bean.getClass()) == null) {
                                updateUniqueKeysCache(bean);
                         }

                 final List<String> uniqueKey = uniqueKeysCache.get(bean.getClass());
                 try {
                        // Index 1 holds the bean property name; reflection errors are printed and
                        // null returned, the same result as a class with no unique key.
                        return uniqueKey == null ? null : PropertyUtils.getProperty(bean, uniqueKey.get(1));
                }catch (final IllegalAccessException e) {
                        e.printStackTrace();
                }catch (final InvocationTargetException e) {
                        e.printStackTrace();
                }catch (final NoSuchMethodException e) {
                        e.printStackTrace();
                }
                return null;
        }

        /**
         * Converts in iteration order; a failure on any bean throws SolrHandlerException and no
         * list is returned.
         */
        @Override
        public List<SolrInputDocument> createInputDocumentList(final Collection<? extends Object> beanList){
                final List<SolrInputDocument> docList = new ArrayList<SolrInputDocument>();
                for(final Object bean: beanList){
                        docList.add(createInputDocument(bean));
                }
                return docList;

        }

        @Override
        public String getUniqueFieldname(final Object bean) {
                if (uniqueKeysCache.get(bean.getClass()) == null) {
                        updateUniqueKeysCache(bean);
                }
                final List<String> uniqueKey = uniqueKeysCache.get(bean.getClass());
                // Returns the bean property name (index 1), where getIdName returns the Solr field
                // name (index 0).
                return uniqueKey == null ? null : uniqueKey.get(1);
        }

}
