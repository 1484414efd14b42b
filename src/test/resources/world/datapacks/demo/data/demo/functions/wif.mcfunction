@if score64 V c matches 2
function demo:retv with args {v:1}
@else
score64 players set ELSE c 1
@endif
@switch a
@case a
function demo:retv with args {v:2}
@default
score64 players set DEF c 1
@endswitch
