/*
 * Stand-in for the native shim of the ERP host (libA4wapiShim). It exports one function,
 * A4wapi.registerSelfWithA4wJNI(), which binds every native method of the library that the
 * host stand-in implements to a static Java method of the stand-in: native X.name(args) to
 * HostX.name(args), an instance native getting its receiver first. Which methods to bind is
 * found in Java (HostBinder.bindings(), which also hands the classes over: JNI's FindClass would
 * initialise them before their natives are bound); here each gets a libffi closure with the native's
 * C signature, whose handler turns the C arguments into jvalues and calls the Java method.
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    jclass host;
    jmethodID method;
    char ret;         /* JNI type letter of the result; 'L' for any reference */
    int isStatic;
    int nargs;
    char *types;      /* JNI type letters of the arguments */
    ffi_cif cif;
    ffi_type **argTypes;
} Binding;

static ffi_type *ffiTypeOf(char c)
{
    switch (c) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data)
{
    Binding *b = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jvalue v[b->nargs + 1];
    int k = 0;
    (void) cif;
    if (!b->isStatic)
        v[k++].l = *(jobject *) args[1];
    for (int i = 0; i < b->nargs; i++, k++) {
        void *a = args[i + 2];
        switch (b->types[i]) {
        case 'Z': v[k].z = *(jboolean *) a; break;
        case 'B': v[k].b = *(jbyte *) a; break;
        case 'C': v[k].c = *(jchar *) a; break;
        case 'S': v[k].s = *(jshort *) a; break;
        case 'I': v[k].i = *(jint *) a; break;
        case 'J': v[k].j = *(jlong *) a; break;
        case 'F': v[k].f = *(jfloat *) a; break;
        case 'D': v[k].d = *(jdouble *) a; break;
        default: v[k].l = *(jobject *) a; break;
        }
    }
    switch (b->ret) {
    case 'V': (*env)->CallStaticVoidMethodA(env, b->host, b->method, v); break;
    case 'Z': *(ffi_arg *) ret = (*env)->CallStaticBooleanMethodA(env, b->host, b->method, v); break;
    case 'B': *(ffi_sarg *) ret = (*env)->CallStaticByteMethodA(env, b->host, b->method, v); break;
    case 'C': *(ffi_arg *) ret = (*env)->CallStaticCharMethodA(env, b->host, b->method, v); break;
    case 'S': *(ffi_sarg *) ret = (*env)->CallStaticShortMethodA(env, b->host, b->method, v); break;
    case 'I': *(ffi_sarg *) ret = (*env)->CallStaticIntMethodA(env, b->host, b->method, v); break;
    case 'J': *(jlong *) ret = (*env)->CallStaticLongMethodA(env, b->host, b->method, v); break;
    case 'F': *(jfloat *) ret = (*env)->CallStaticFloatMethodA(env, b->host, b->method, v); break;
    case 'D': *(jdouble *) ret = (*env)->CallStaticDoubleMethodA(env, b->host, b->method, v); break;
    default: *(jobject *) ret = (*env)->CallStaticObjectMethodA(env, b->host, b->method, v); break;
    }
}

static char *stringAt(JNIEnv *env, jobjectArray a, int i)
{
    jstring s = (jstring) (*env)->GetObjectArrayElement(env, a, i);
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

/* Binds one native; returns 0 on success, with a Java exception pending otherwise. */
static int bind(JNIEnv *env, jclass targetClass, char *name, char *sig, jclass hostClass, char *hostSig, char *codes)
{
    Binding *b = calloc(1, sizeof(Binding));
    void *code;
    ffi_closure *closure;
    b->host = (*env)->NewGlobalRef(env, hostClass);
    b->method = (*env)->GetStaticMethodID(env, hostClass, name, hostSig);
    if (b->method == NULL)
        return -1;
    b->ret = codes[0];
    b->isStatic = codes[1] == 'S';
    b->types = codes + 2;
    b->nargs = (int) strlen(b->types);
    b->argTypes = calloc(b->nargs + 2, sizeof(ffi_type *));
    b->argTypes[0] = &ffi_type_pointer;
    b->argTypes[1] = &ffi_type_pointer;
    for (int i = 0; i < b->nargs; i++)
        b->argTypes[i + 2] = ffiTypeOf(b->types[i]);
    closure = ffi_closure_alloc(sizeof(ffi_closure), &code);
    if (closure == NULL
        || ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->nargs + 2, ffiTypeOf(b->ret), b->argTypes) != FFI_OK
        || ffi_prep_closure_loc(closure, &b->cif, handler, b, code) != FFI_OK) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/InternalError"), "libffi could not make a closure");
        return -1;
    }
    JNINativeMethod m = { name, sig, code };
    if ((*env)->RegisterNatives(env, targetClass, &m, 1) != 0)
        return -1;
    (*env)->DeleteLocalRef(env, targetClass);
    (*env)->DeleteLocalRef(env, hostClass);
    return 0;
}

JNIEXPORT void JNICALL Java_com_zenvonor_accpac_sm_A4wapi_registerSelfWithA4wJNI(JNIEnv *env, jclass cls)
{
    jclass binder = (*env)->FindClass(env, "com/zenvonor/accpac/sm/HostBinder");
    jmethodID bindings;
    jobjectArray a;
    (void) cls;
    if (binder == NULL)
        return;
    bindings = (*env)->GetStaticMethodID(env, binder, "bindings", "()[Ljava/lang/Object;");
    if (bindings == NULL)
        return;
    a = (jobjectArray) (*env)->CallStaticObjectMethod(env, binder, bindings);
    if (a == NULL)
        return;
    jsize n = (*env)->GetArrayLength(env, a);
    for (int i = 0; i + 6 <= n; i += 6) {
        if (bind(env, (jclass) (*env)->GetObjectArrayElement(env, a, i), stringAt(env, a, i + 1), stringAt(env, a, i + 2),
                 (jclass) (*env)->GetObjectArrayElement(env, a, i + 3), stringAt(env, a, i + 4), stringAt(env, a, i + 5)) != 0)
            return;
    }
}
