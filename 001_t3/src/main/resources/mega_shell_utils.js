// IntelliShell extensions, run once in the mongo shell when IntelliShell starts.
// Set before a single cursor query: the query is not run by the shell but handed to the caller.
var __t3_redirect_queries = false;
// Set with the flag above: when not empty, the query runs in the shell and this message is printed.
var __t3_query_redirect_not_available_message = "";
var __t3_redirect = null;
// Globals that exist before the session starts; the environment lists only the others.
var __t3_builtins = {};
(function(global) {
    for (var name in global) {
        __t3_builtins[name] = true;
    }
    if (typeof DBQuery.prototype != "object") {
        // mongosh: a find query is read from its driver cursor when the cursor is printed.
        var asPrintable = Symbol.for("@@mongosh.asPrintable");
        var cursorField = function(cursor, name) {
            return cursor[Object.getOwnPropertySymbols(cursor).find(function(s) { return s.description == name; })];
        };
        var cursorProto = Object.getPrototypeOf(db.getCollection("__t3").find());
        var printCursor = cursorProto[asPrintable];
        cursorProto[asPrintable] = function() {
            if (__t3_redirect_queries && __t3_query_redirect_not_available_message == "") {
                var cursor = this._cursor;
                var options = cursorField(cursor, "builtOptions");
                __t3_redirect = {type: "find", data: {database: cursor.namespace.db, collection: cursor.namespace.collection, query: cursorField(cursor, "filter") || {}, fields: options.projection || null, sort: options.sort || null, skip: options.skip || 0, limit: options.limit || 0}};
                return {documents: []};
            }
            if (__t3_redirect_queries) {
                print(__t3_query_redirect_not_available_message);
            }
            return printCursor.apply(this, arguments);
        };
        var collectionProto = Object.getPrototypeOf(db.getCollection("__t3"));
        var collectionAggregate = collectionProto.aggregate;
        collectionProto.aggregate = function(pipeline, options) {
            if (__t3_redirect_queries && __t3_query_redirect_not_available_message == "") {
                var stages = Array.isArray(pipeline) ? pipeline : Array.prototype.slice.call(arguments);
                __t3_redirect = {type: "aggregate", data: {database: this.getDB().getName(), collection: this.getName(), pipeline: stages, options: (Array.isArray(pipeline) && options) || {}}};
                return;
            }
            if (__t3_redirect_queries) {
                print(__t3_query_redirect_not_available_message);
            }
            return collectionAggregate.apply(this, arguments);
        };
        return;
    }
    var findShellPrint = DBQuery.prototype.shellPrint;
    DBQuery.prototype.shellPrint = function() {
        if (__t3_redirect_queries && __t3_query_redirect_not_available_message == "") {
            var query = this._query;
            var sort = null;
            if (this._special) {
                sort = query.orderby || null;
                query = query.query;
            }
            __t3_redirect = {type: "find", data: {database: this._db.getName(), collection: this._collection.getName(), query: query || {}, fields: this._fields || null, sort: sort, skip: this._skip || 0, limit: this._limit || 0}};
            return;
        }
        if (__t3_redirect_queries) {
            print(__t3_query_redirect_not_available_message);
        }
        return findShellPrint.apply(this, arguments);
    };
    var aggregate = DBCollection.prototype.aggregate;
    DBCollection.prototype.aggregate = function(pipeline, options) {
        if (__t3_redirect_queries && __t3_query_redirect_not_available_message == "") {
            var stages = Array.isArray(pipeline) ? pipeline : Array.prototype.slice.call(arguments);
            __t3_redirect = {type: "aggregate", data: {database: this.getDB().getName(), collection: this.getName(), pipeline: stages, options: (Array.isArray(pipeline) && options) || {}}};
            return {shellPrint: function() {}};
        }
        if (__t3_redirect_queries) {
            print(__t3_query_redirect_not_available_message);
        }
        return aggregate.apply(this, arguments);
    };
})(this);
// Answers the state query of the caller as one JSON document: status, environment and redirect, as asked.
// A variable, not a declaration: mongosh prints a declaration that ends a script.
var __t3_getState = function(state, environment, redirect) {
    var result = {};
    if (state) {
        var status = {statusOk: false, host: "", db: "", users: "", prompt: "> "};
        try {
            // mongosh names the host in its connection string only
            status.host = db.getMongo().host || db.getMongo().getURI().replace(/^mongodb(\+srv)?:\/\/([^@\/]*@)?/, "").split(/[\/?]/)[0];
            status.db = db.getName();
            status.statusOk = true;
            var connection = db.runCommand({connectionStatus: 1});
            if (connection.ok && connection.authInfo) {
                status.users = connection.authInfo.authenticatedUsers.map(function(u) { return u.user; }).join(", ");
            }
        } catch (e) {
        }
        if (typeof prompt == "function") {
            status.prompt = "" + prompt();
        } else if (typeof prompt == "string") {
            status.prompt = prompt;
        }
        result.status = status;
    }
    if (environment) {
        var root = [];
        for (var name in this) {
            if (__t3_builtins[name] || name.indexOf("__t3_") == 0) {
                continue;
            }
            var value = this[name];
            if (typeof value == "function") {
                var params = /^function\s*[^(]*\(([^)]*)\)/.exec(value.toString());
                root.push([name, "function", name + "(" + (params ? params[1] : "") + ")"]);
            } else {
                root.push([name, "var"]);
            }
        }
        result.environment = {root: root};
    }
    if (redirect) {
        result.redirect = __t3_redirect;
    }
    // The redirect flag holds for one command only.
    __t3_redirect_queries = false;
    __t3_redirect = null;
    return typeof tojson == "function" ? tojson(result) : EJSON.stringify(result, {relaxed: true, legacy: true});
};
