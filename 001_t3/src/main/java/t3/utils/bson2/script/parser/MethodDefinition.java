/*
 * Parse-tree node for a method definition, with accessors for its name, parameters, body, getter
 * or setter parts and a nested definition. Each accessor looks up the first child of its type, and
 * visitors are sent to visitMethodDefinition.
 */
package t3.utils.bson2.script.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * A method: name(params) {body}, a getter, a setter, or * followed by a generator method.
 */
public class MethodDefinition extends ScriptRuleContext {

    public PropertyName propertyName() {
        return getRuleContext(PropertyName.class, 0);
    }

    public ParameterList parameterList() {
        return getRuleContext(ParameterList.class, 0);
    }

    public BodyElements bodyElements() {
        return getRuleContext(BodyElements.class, 0);
    }

    public Getter getter() {
        return getRuleContext(Getter.class, 0);
    }

    public Setter setter() {
        return getRuleContext(Setter.class, 0);
    }

    /**
     * For the starred form the definition sits one level down, and this returns that inner
     * MethodDefinition child.
     */
    public MethodDefinition wrapped() {
        return getRuleContext(MethodDefinition.class, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        if (visitor instanceof BaseVisitor) {
            return ((BaseVisitor<? extends T>) visitor).visitMethodDefinition(this);
        }
        return visitor.visitChildren(this);
    }
}
